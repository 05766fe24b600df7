/*
 * Sends an arbitrary payload marked TYPE_BARE_DATA, so ProtocolTask uses sendManuData. The raw
 * reply bytes or the error code are forwarded to IResult without checking the reply type.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

/** 
 * 接口文档对应文件
 */
public class PTL_Custom {
	/***********怪异指令*******/
	
	/***自定义指令，例如与 封包格式不同的报文
	 * @param device 目标设备
	 * @param data 发送数据
	 * @param callBack 回调信息
	 */
	public static void sendDataByManu(DeviceInfo device,byte[] data,final IResult callBack){
		ProtocolRequest.getInstanse().ProtocolSendData(ProtocolRequest.TYPE_BARE_DATA,device, data, new IProtocolResponse() {
			@Override
			public void onSucceed(int type, byte[] resultByte) {
				callBack.onSucceed(resultByte);
			}
			@Override
			public void onFailed(int code) {
				callBack.onFailed(code);
			}
		});
	}
	/**
	 * Callback for bare-data requests; it receives the reply bytes unparsed.
	 */
	public interface IResult{
		public void onSucceed(byte[] resultByte);
		public void onFailed(int code);
	}	
}
