/*
 * Changes a device login password. editAccountPassword packs the DeviceInfo account name and the
 * old and new passwords into a fixed 64-byte request and sends it through ProtocolRequest's queue.
 * It then reads a 4-byte reply whose first short says whether the change was accepted. A value of
 * 1 goes to onSucceed with the parsed reply, and any other value is reported as failure code 8.
 * Transport failures pass their own code through.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import android.util.Log;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PTL_Account {
	private static final String TAG = "PTL_Account";
	private static final int TLV_T_RENEW_PASSWORD_REQ = 0x000001C1;// 更改登陆密码请求
	private static final int TLV_T_RENEW_PASSWORD_RSP = 0x000001C2;// 更改登陆密码回复
	
	/**
	 * 修改密码
	 * @param device
	 * @param oldPassword
	 * @param newPassword
	 * @param callBack
	 */
	public static void editAccountPassword(DeviceInfo device,
			String oldPassword, String newPassword,
			final IResultCallBack callBack) {
		final String userName = device.devAccount;
		// If any of the three strings is null, the command becomes an empty byte array and is
		// still sent.
		byte[] commend = _TLV_V_RenewUserPwdRequest.packetDataByte(userName, oldPassword, newPassword);
		ProtocolRequest.getInstanse().ProtocolSendData(
				TLV_T_RENEW_PASSWORD_REQ, 
				device, 
				commend, 
				new IProtocolResponse() {
					@Override
					public void onSucceed(int type, byte[] resultByte) {
						if (type == TLV_T_RENEW_PASSWORD_RSP) {
							// Not wrapped in try. A reply shorter than 4 bytes throws inside
							// ProtocolRequest's handler, which only prints the exception, so
							// callBack receives nothing.
							_TLV_V_RenewUserPwdResponse result = new _TLV_V_RenewUserPwdResponse(resultByte);
							if (result.result == 1) {
								Log.i(TAG, "修改密码成功");
								callBack.onSucceed(result);
							}else {
								Log.i(TAG, "修改密码失败");
								callBack.onFailed(8);
							}
						}
					}
					@Override
					public void onFailed(int code) {
						Log.i(TAG, "修改密码失败:"+code);
						callBack.onFailed(code);
					}
				}
				);
	}
	
	/**
	 * 更新用户密码请求
	 */
	 private static class _TLV_V_RenewUserPwdRequest{
		 
		 /**
		  * 32 name bytes + 16 old-password bytes + 16 new-password bytes = 64.
		  */
		 public static final int Data_Size = 64;
		 
		 byte[] name = new byte[32];
		 byte[] oldPwd = new byte[16];
		 byte[] newPwd = new byte[16];
		
		 public static int GetStructSize()
		 {
		 	return Data_Size;
		 }
		 /**
		  * Decodes the packed bytes with the platform default charset and returns an empty string
		  * when packing yields null.
		  */
		 public static String packetData(String userName, String oldPwd, String newPwd){
			 byte[] cmdbyte = packetDataByte( userName,  oldPwd,  newPwd);
			 if (cmdbyte != null){
				return new String(cmdbyte);
			 }
			 return "";
		 }
		 public static byte[] packetDataByte(String userName, String oldPwd, String newPwd){
			 byte[] cmdbyte = null;
			 if (userName == null || oldPwd == null|| newPwd == null){
				 cmdbyte = "".getBytes();
			 }else{
				 _TLV_V_RenewUserPwdRequest request = new _TLV_V_RenewUserPwdRequest();
				 // Each field takes at most its array size. A 20-byte password keeps its first 16
				 // bytes with no terminator; a 5-byte one gets a zero at index 5, which the fresh
				 // array already holds.
				 byte[] temp = oldPwd.getBytes();
				 int length = temp.length;
				 
				 System.arraycopy(temp, 0, request.oldPwd, 0, 
				 (length > request.oldPwd.length ? request.oldPwd.length : length));
				 
				 if (length < request.oldPwd.length) {
					 request.oldPwd[length] = 0;
				 }
				 
				 temp = newPwd.getBytes();
				 length = temp.length;
				 
				 System.arraycopy(temp, 0, request.newPwd, 0, 
				 (length > request.newPwd.length ? request.newPwd.length : length));
				 
				 if (length < request.newPwd.length) {
					 request.newPwd[length] = 0;
				 }
				 
				 temp = userName.getBytes();
				 length = temp.length;
				 
				 System.arraycopy(temp, 0, request.name, 0, 
				 (length > request.name.length ? request.name.length : length));
				 
				 if (length < request.name.length) {
					 request.name[length] = 0;
				 }
				 
				 try {
					 cmdbyte = request.serialize();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
			 return cmdbyte;
		 }
		 
		 /**
		  * Fields land at offsets 0, 32 and 48; byte order has no effect, since only byte arrays
		  * are put.
		  */
		 private byte[] serialize() throws IOException {
				ByteBuffer byteBuffer = ByteBuffer.allocate(GetStructSize());
				byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // 修改字节顺序
				byteBuffer.put(name);
				byteBuffer.put(oldPwd);
				byteBuffer.put(newPwd);
				return byteBuffer.array();
			}
	 }
	
	 /**
	  * 更新用户应答
	  */
	 private static class _TLV_V_RenewUserPwdResponse
	 {
		 
		 public static final int Data_Size = 4;
		
		 public short result;
		 public short reserve;
		 
		 public int GetStructSize()
		 {
		 	return Data_Size;
		 }
		 /**
		  * result is the little-endian short at offset 0 and reserve the short at offset 2.
		  */
		 public _TLV_V_RenewUserPwdResponse(byte[] data)
		 {
		         ByteBuffer infoBuffer = ByteBuffer.wrap(data);
		         infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
		         
		         result = infoBuffer.getShort();
		         reserve = infoBuffer.getShort();
		 }
	 }
}
