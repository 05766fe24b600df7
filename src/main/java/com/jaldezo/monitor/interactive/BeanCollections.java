/*
 * Holds the client's device data model and the bean classes exchanged with the server. Two static
 * helpers convert a channel-name string such as "0:front;1:back" to a map of channel number to
 * name and back again. Instance fields hold the current lists of devices, favorites, global-show
 * items, sensors and cloud storage packages, plus user and shop info. addDevice, editDevice and
 * delDevice change dlist in place. The nested classes are plain public-field records, mostly
 * login, registration and device-edit requests and the device records they return.
 */
package com.jaldezo.monitor.interactive;

import com.jaldezo.monitor.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BeanCollections {

	/**
	 * 格式 0:name1;1:name2;...<br>
	 * 按 ; 和 : 拆分通道名，键为从0起的通道号
	 *
	 * @param chaname 通道名
	 * @return 通道名Map（通道号 -> 名称）
	 */
	public static HashMap<String, String> splitterChName(String chaname) {
		LogUtil.v("splitterChName", "channame=" + chaname);
		HashMap<String, String> chNameMap = new HashMap<String, String>();
		// A null or empty input returns an empty map. Each ';'-separated entry is split on ':' and
		// kept only when it gives exactly two parts. So "0:front;1:back" gives {0=front, 1=back},
		// while "2" or "2:a:b" is dropped. A repeated channel key keeps the last name, and keys
		// are never checked to be numbers.
		if (chaname != null && chaname.length() > 0) {
			String[] channelEntries = chaname.split(";");
			for (int i = 0; i < channelEntries.length; i++) {
				String[] channelItem = channelEntries[i].split(":");
				if (channelItem != null && channelItem.length == 2) {
					chNameMap.put(channelItem[0], channelItem[1]);
				}
			}
		}
		return chNameMap;
	}

	/**
	 * 将通道map转为 1:name1;2:name2...
	 *
	 * @param chanMap 通道map
	 * @return 1:name1;2:name2;...
	 */
	public static String formatChName(HashMap<String, String> chanMap) {
		StringBuilder builder = new StringBuilder();
		// Entries come out in HashMap iteration order, not sorted by channel, and each ends with
		// ';'. So {0=front} becomes "0:front;" and an empty map gives "". The trailing ';' does no
		// harm to splitterChName, because String.split drops trailing empty pieces. chanMap must
		// not be null.
		Iterator<Map.Entry<String, String>> iter = chanMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			builder.append(key + ":" + val + ";");
		}
		return builder.toString();
	}

	public String re;

	/**
	 * volatile only makes a newly assigned list reference visible to other threads. It does not
	 * make ArrayList operations on the list's contents thread-safe.
	 */
	public volatile ArrayList<DeviceBean> dlist;
	/**
	 * 本地设备列表
	 */
	public volatile ArrayList<DeviceBean> nativeDeviceList;
	public ArrayList<GlobalShowBean> globalShowList;
	public ArrayList<FavoriteDeviceBean> clist;
	public UserInfoBean uinfo;
	public MarketInfoBean shopinfo;

	/**
	 * 传感器产品接入
	 */
	public ArrayList<SensorDeviceBean> slist;

	/**
	 * 传感器产品设备接入请求
	 */
	public String stype;

	/**
	 * 索引-》原果商业/假定值
	 */
	public ArrayList<CloudPackagesBean> stoinfo;

	/**
	 * 设备列表-》原果商业
	 */
	public ArrayList<CloudStorageDeviceBean> stodevlist;

	public void addDevice(DeviceBean device) {
		// When dlist is null the add does nothing; the list is not created here.
		if (dlist != null) {
			dlist.add(device);
		}
	}

	public void editDevice(DeviceBean device) {
		// Matches on did and keeps scanning after a hit, so every entry with the same did is
		// replaced by the same object. dlist and each stored did must be non-null.
		for (int i = 0; i < dlist.size(); i++) {
			DeviceBean bean = dlist.get(i);
			if (bean.did.equals(device.did)) {
				dlist.set(i, device);
			}
		}
	}

	public synchronized void delDevice(String devid) {
		// Matches on devno, not did, and removes only the first match. The break right after
		// remove stops the for-each iterator from advancing over the changed list, which would
		// throw ConcurrentModificationException. The lock is this BeanCollections instance.
		for (DeviceBean dev : dlist) {
			if (dev.devno.equals(devid)) {
				dlist.remove(dev);
				break;
			}
		}
		LogUtil.v("delDevice", "dlist size = " + dlist.size());
	}

	public void addGlobalShow(GlobalShowBean bean) {
		globalShowList.add(bean);
	}

	/**
	 * This is a non-static inner class, as are CloudPackagesBean, CloudStorageDeviceBean,
	 * UserInfoBean and MarketInfoBean. An instance needs an enclosing BeanCollections, e.g.
	 * collections.new SensorDeviceBean(). The static nested beans below can be created on their
	 * own.
	 */
	public class SensorDeviceBean {
		/**
		 * 地址码
		 */
		public String acode;
		/**
		 * 区域名称
		 */
		public String comname;
		/**
		 * 推送标示
		 */
		public String pushflag;

		/**
		 * 传感器ID
		 */
		public String senid;

		/**
		 * 传感器名称
		 */
		public String senname;
		/***
		 * 终端识别码
		 */
		public String tcode;
	}

	public class CloudPackagesBean {
		/***
		 * 介绍
		 */
		public String description;
		/***
		 * 名称
		 */
		public String name;
		/***
		 * 租用情况
		 */
		public String rent;
		/**
		 * 索引编号
		 */
		public String rid;
	}

	public class CloudStorageDeviceBean {
		/***
		 * 设备ID
		 */
		public String devno;
		/***
		 * 使用空间
		 */
		public String dsize;
		/***
		 * 到期时间
		 */
		public String exptime;
		/***
		 * 操作类型
		 */
		public String optype;
		/**
		 * 索引编号
		 */
		public String rid;
		/***
		 * 状态
		 */
		public String status;
		/**
		 * 云存证商品索引
		 */
		public String storagerid;
	}

	/**
	 * Pairs a password string with an int result code. FindPwdResult below has the same fields,
	 * constructor and accessor.
	 */
	public static class NewFindPwd{
		public NewFindPwd(String Password, int res) {
			this.Password = Password;
			this.res = res;
		}

		public String getPwd() {
			return Password;
		}

		public int res;
		public String Password;
	}

	public static class FindPwdResult{
		public FindPwdResult(String Password, int res) {
			this.Password = Password;
			this.res = res;
		}

		public String getPwd() {
			return Password;
		}

		public int res;
		public String Password;
	}

	public static class RegisterBean {
		/** 用户号码 **/
		public String ua;
		/** 用户密码 **/
		public String up;
		/** 设备token **/
		public String token;
		/** 设备类型 ios android **/
		public String ptype;
		/** 设备语言 **/
		public String plang;
		/**找回密码使用**/
		public String securityAn;
		public String securityQu;
	}

	public static class LoginBean {
		/** 用户号码 **/
		public String ua;
		/** 用户密码 **/
		public String up;
		/** 用户设备GPS **/
		public String ugps;
		/** 设备token **/
		public String token;
		/** 设备类型 ios android **/
		public String ptype;
		/** 设备语言 **/
		public String plang;
		/** 设备推送地址http://ip:port/xxxx **/
		public String stoken;
		/** 登录标示 0：旧密码登录 1：密保问题重置密码后登录 **/
		public String flag;
	}

	public static class CheckVersionBean {
		public String buildtime;
		public String appos;
		public String appname;
	}

	public static class EditUserBean {
		public String ua;
		/** 新密码 **/
		public String userpwd;
		/** 原密码 **/
		public String userpwd0;
	}

	public static class EditSecurityQuestionBean {
		public String ua;
		/** 密保问题 **/
		public String securityQu;
		/** 密保答案 **/
		public String securityAn;
		public String up;
	}

	public static class AddDeviceBean {
		/** 用户号码 **/
		public String ua;
		/** 所在组名 **/
		public String gidtype;
		/** 设备号码 **/
		public String dev;
		/** 设备通道号 **/
		public String dchanums;
		/** 显示通道名称 **/
		public String chaname;
		/** 设备显示名称 **/
		public String dname;
		/** 设备用户名 **/
		public String duser;
		/** 设备密码 **/
		public String dpwd;
		/** 推送标志 **/
		public String pushflag;
		/** 设备描述 **/
		public String remark;
	}

	public static class EditDeviceBean {
		/** 用户id **/
		public String ua;
		/** 用户设备id **/
		public String did;
		/** 设备号码 **/
		public String dev;
		/** 设备通道号 **/
		public String dchanums;
		/** 显示通道名称 **/
		public String chaname;
		/** 设备显示名称 **/
		public String dname;
		/** 设备用户名 **/
		public String duser;
		/** 设备密码 **/
		public String dpwd;
		/** 推送标志 **/
		public String pushflag;
		/** 设备描述 **/
		public String remark;
		public int status;
		public String gidtype;
	}

	public static class DelDeviceBean {
		public String ua;
		/** 用户设备id **/
		public String devno;
		/** 用户设备类型 **/
		public String dtype;
	}

	/**
	 * Nothing here fills chNameMap, so it stays null until assigned. splitterChName(chaname)
	 * produces a map in the matching channel-to-name format.
	 */
	public static class FavoriteDeviceBean {
		/** 用户设备id **/
		public String devno;
		/** 通道号列表 **/
		public String chano;
		/** 设备通道个数 **/
		public String chanums;
		/** 通道名称列表 **/
		public String chaname;
		/** 设备用户名 **/
		public String devuser;
		/** 设备密码 **/
		public String devpwd;
		/** 设备类型 **/
		public String dtype;
		/** 设备状态 **/
		public String status;
		/** 设备描述 **/
		public String description;
		public String cname;
		public String rid;
		public HashMap<String, String> chNameMap;
	}

	/**
	 * Every field is a String, int or HashMap, all of which are serializable, so the whole bean
	 * can be serialized. The fixed serialVersionUID keeps stored forms readable while the class
	 * changes compatibly.
	 */
	public static class DeviceBean implements Serializable {
		public int status; //0 未注册、连接成功，1 注册失败，2 注册成功连接失败
		public String did;
		public String devno;
		public String devuser;
		public String devpwd;
		public String chanums;
		public String chaname;
		private static final long serialVersionUID = 1L;
		/** 云录像标志 **/
		public String recflag;
		/** 推送标志 **/
		public String pushflag;
		/** 设备名称 **/
		public String devname;
		/***
		 * 组名称+设备名称
		 */
		public String dn;
		/** 分组名 **/
		public String gidtype;
		/** 共享标志 **/
		public String shareflag;
		/** GW标志 **/
		public String gwflag;
		/** 对讲标志 **/
		public String talkflag;
		/** 通道为key 通道名为value **/
		public HashMap<String, String> chNameMap;

		public String comid;
		/** 云存储产品ID */
		public String storagerid;
	}

	public static class GlobalShowBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public String rid;
		public String activities;
		public String chano;
		public String chanums;
		public String chaname;
		public String description;
		public String devname;
		public String devplace;
		public String devuser;
		public String devpwd;
		public String devgps;
		public String typeid;
		public String devno;
		public String contentid;
		public String imgurl;
		public String showflag;
		public String gidtype;
	}

	public static class exit {
		public String ua;
	}

	public class UserInfoBean {
		/** 用户头像 **/
		public String headimgurl;
		/** 用户昵称 **/
		public String nickname;
		/** 0-女 1-男 **/
		public String sex;
		/** 用户号码 **/
		public String userid;
		/** 虚拟字段 **/
		public String openid;
		/** 所在省份 **/
		public String province;
		/** 所在城市 **/
		public String city;
		/** 所在国家 **/
		public String country;
		public String userpwd;
		/** 原始id **/
		public String rid;
	}

	public class MarketInfoBean {
		public String rid;
		public String remark;
		/** 商户图片 **/
		public String sjpg;
		/** 商户网址 **/
		public String ssite;
		public String sname;
	}

}
