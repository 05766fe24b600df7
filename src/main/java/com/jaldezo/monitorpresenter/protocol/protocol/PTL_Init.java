/*
 * Device reboot and factory-reset commands. Each sends an empty payload with its request type
 * through ProtocolRequest and reports success with an empty string only when the reply carries the
 * matching response type. A reply of any other type ends the request without either callback
 * firing. Connection, authorization and timeout failures pass their codes to onFailed.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

public class PTL_Init {
    private static final int TLV_T_DEVICE_REBOOT_OPT_REQ = 0x00000416;
    private static final int TLV_T_DEVICE_REBOOT_OPT_RSP = 0x00000417;
    private static final int TLV_T_FACTORY_RESET_OPT_REQ = 0x00000418;
    private static final int TLV_T_FACTORY_RESET_OPT_RSP = 0x00000419;

    public static void rebootDevice(DeviceInfo device, final IResultCallBack callBack) {
        // The request type alone selects the operation, so no body is needed.
        byte[] commend = "".getBytes();
        ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_DEVICE_REBOOT_OPT_REQ,
                device, commend,
                new IProtocolResponse() {
                    @Override
                    public void onSucceed(int type, byte[] resultByte) {
                        if (type == TLV_T_DEVICE_REBOOT_OPT_RSP) {
                            // Only the reply's type is checked; its bytes are never read.
                            callBack.onSucceed("");
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        callBack.onFailed(code);
                    }
                });
    }

    public static void resetDevice(DeviceInfo device, final IResultCallBack callBack) {
        byte[] commend = "".getBytes();
        ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_FACTORY_RESET_OPT_REQ,
                device, commend,
                new IProtocolResponse() {
                    @Override
                    public void onSucceed(int type, byte[] resultByte) {
                        if (type == TLV_T_FACTORY_RESET_OPT_RSP) {
                            // As with reboot, success means the matching response type arrived,
                            // with the body ignored.
                            callBack.onSucceed("");
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        callBack.onFailed(code);
                    }
                });
    }
}
