/*
 * Describes one channel slot of a device: login credentials, channel number and name, and a
 * checked flag for selection. It also holds an empty flag for placeholder slots, a single-play
 * mode and an optional playback time window. When devno has the form host:port, the full
 * constructor and setGidtype split it into ip and port.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import java.io.Serializable;
import java.util.Date;

public class DeviceInfo implements Serializable {
	private boolean isChecked;
	private String devno;

	private String devuser;

	private String devpwd;

	private int channel;

	private String devname;
	private String channelName;
	/**
	 * Starts true, so an instance from the no-arg constructor counts as an empty slot until
	 * setEmpty(false) is called. setEmpty and setChecked return this so calls can be chained.
	 */
	private boolean isEmpty = true;
	private Date vodStartTime;
	private Date vodEndTime;

	public boolean isSinglePlay() {
		return isSinglePlay;
	}

	public String getGidtype() {
		return gidtype;
	}

	public void setSinglePlay(boolean isSinglePlay) {
		this.isSinglePlay = isSinglePlay;
	}

	public void setGidtype(String gidtype) {
		this.gidtype = gidtype;
		// Besides storing gidtype, this re-derives ip and port from devno. After construction it
		// is the only shown path that does so, because setDevno leaves them untouched. With devno
		// "cam:8000", ip becomes "cam" and port 8000. A devno without exactly one ':' leaves both
		// unchanged, and a non-numeric port part throws NumberFormatException.
		if(devno != null){
			String[] ipport = devno.split(":");
			if (ipport != null && ipport.length == 2) {
				this.ip = ipport[0];
				this.port = Integer.parseInt(ipport[1]);
			}
		}
		
	}

	private String gidtype;
	private boolean isSinglePlay = true;
	private String ip;
	private int port;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Date getVodStartTime() {
		return vodStartTime;
	}

	public void setVodStartTime(Date vodStartTime) {
		this.vodStartTime = vodStartTime;
	}

	public Date getVodEndTime() {
		return vodEndTime;
	}

	public void setVodEndTime(Date vodEndTime) {
		this.vodEndTime = vodEndTime;
	}

	public DeviceInfo() {
	}

	public DeviceInfo(String devno, String devname, String devuser, String devpwd, int channel, String channelName,
					  String gidtype) {
		this.devno = devno;
		this.devuser = devuser;
		this.devpwd = devpwd;
		this.channel = channel;
		this.devname = devname;
		this.isChecked = false;
		this.channelName = channelName;
		this.gidtype = gidtype;
		// devno must be non-null here. The parse is the same as in setGidtype, so without exactly
		// one ':' ip stays null and port stays 0.
		String[] ipport = devno.split(":");
		if (ipport != null && ipport.length == 2) {
			this.ip = ipport[0];
			this.port = Integer.parseInt(ipport[1]);
		}
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public DeviceInfo setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
		return this;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void toggle() {
		this.isChecked = !this.isChecked;
	}

	public boolean getChecked() {
		return isChecked;
	}

	public synchronized DeviceInfo setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		return this;
	}

	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public String getDevuser() {
		return devuser;
	}

	public void setDevuser(String devuser) {
		this.devuser = devuser;
	}

	public String getDevpwd() {
		return devpwd;
	}

	public void setDevpwd(String devpwd) {
		this.devpwd = devpwd;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public String getChannelName() {
		return channelName;
	}

}
