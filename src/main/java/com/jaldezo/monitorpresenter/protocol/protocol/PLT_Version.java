/*
 * Firmware version and update commands built on ProtocolRequest. Each public method sends one
 * typed command through the shared queue and turns the raw reply into an IResultCallBack call,
 * parsing it with a nested little-endian struct. A reply whose type differs from the expected
 * response ends the request without either callback firing. Transport failures pass their codes
 * through, and parse exceptions become -1.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PLT_Version {
    private static final String TAG = "PLT_Version";
    private static final int TLV_T_VERSION_FIRMWARE_REQ = 0x000001D5;// 设备固件版本信息请求
    private static final int TLV_T_VERSION_FIRMWARE_RSP = 0x000001D6;// 设备固件版本信息回复
    private static final int TLV_T_UPDATE_FIRMWARE_REQ = 0x000004C4;
    private static final int TLV_T_UPDATE_FIRMWARE_RSP = 0x000004C5;
    private static final int TLV_T_STOP_UPDATE_FIRMWARE_REQ = 0x000004CA;
    private static final int TLV_T_STOP_UPDATE_FIRMWARE_RSP = 0x000004CB;

    /**
     * 获取固件版本信息
     *
     * @param device
     * @param callBack
     */
    public static void getDeviceVersion(DeviceInfo device, final IResultCallBack callBack) {
        // Builds a 32-byte request whose first little-endian int is the reserve value 0; the
        // remaining 28 bytes stay zero.
        byte[] commend = _TLV_V_VersionRequest.packetDataByte(0);
        ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_VERSION_FIRMWARE_REQ,
                device, commend,
                new IProtocolResponse() {

                    @Override
                    public void onSucceed(int type, byte[] resultByte) {
                        if (type == TLV_T_VERSION_FIRMWARE_RSP) {
                            try {
                                _TLV_V_VersionResponse result = new _TLV_V_VersionResponse(resultByte);
                                // The 256-byte buffer is zero-padded, and trim() strips those NUL
                                // characters because they are below the space character.
                                String VersionJson = new String(result.VersionBuf);
                                callBack.onSucceed(VersionJson.trim());
                            } catch (Exception e) {
                                callBack.onFailed(-1);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errCode) {
                        callBack.onFailed(errCode);
                    }
                });
    }

    public static void startUpdateFirmware(DeviceInfo device, final IResultCallBack callBack) {
        // The payload is a single zero byte.
        byte[] commend = "\0".getBytes();
        ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_UPDATE_FIRMWARE_REQ,
                device, commend,
                new IProtocolResponse() {

                    @Override
                    public void onSucceed(int type, byte[] resultByte) {
                        if (type == TLV_T_UPDATE_FIRMWARE_RSP) {
                            try {
                                _TLV_V_VersionProgressResponse result = new _TLV_V_VersionProgressResponse(resultByte);
                                // Only one progress report arrives per call, because
                                // ProtocolRequest stops the task after the first reply.
                                callBack.onSucceed(result);
                            } catch (Exception e) {
                                callBack.onFailed(-1);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errCode) {
                        callBack.onFailed(errCode);
                    }
                });
    }

    public static void stopUpdate(DeviceInfo device, final IResultCallBack callBack) {
        byte[] commend = "\0".getBytes();
        ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_STOP_UPDATE_FIRMWARE_REQ,
                device, commend,
                new IProtocolResponse() {

                    @Override
                    public void onSucceed(int type, byte[] resultByte) {
                        if (type == TLV_T_STOP_UPDATE_FIRMWARE_RSP) {
                            try {
                                _TLV_V_StopUpdateResponse result = new _TLV_V_StopUpdateResponse(resultByte);
                                // Only result 1 counts as a successful stop; any other value is
                                // reported as -1.
                                if (result.result == 1) {
                                    callBack.onSucceed(result);
                                } else {
                                    callBack.onFailed(-1);
                                }
                            } catch (Exception e) {
                                callBack.onFailed(-1);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errCode) {
                        callBack.onFailed(errCode);
                    }
                });
    }

    /**
     * Reads three little-endian ints at offsets 0, 4 and 8, so the reply needs at least 12 bytes.
     * A shorter reply throws BufferUnderflowException, which the caller turns into -1. reserve is
     * not filled from the data.
     */
    public static class _TLV_V_VersionProgressResponse {
        public byte[] reserve = new byte[2];
        public int status;
        public int totalSize;
        public int currentLength;


        public _TLV_V_VersionProgressResponse(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            status = byteBuffer.getInt();
            totalSize = byteBuffer.getInt();
            currentLength = byteBuffer.getInt();

        }
    }

    /**
     * Reads one little-endian int at offset 0 from a reply of at least 4 bytes.
     */
    public static class _TLV_V_StopUpdateResponse {
        public byte[] reserve = new byte[2];
        public int result;


        public _TLV_V_StopUpdateResponse(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            result = byteBuffer.getInt();
        }
    }

    private static class _TLV_V_VersionRequest {
        private final static int Data_Size = 32;
        int reserve;

        /**
         * Returns null only if serialize throws.
         */
        public static byte[] packetDataByte(int reserve) {
            byte[] cmdbyte = null;
            _TLV_V_VersionRequest request = new _TLV_V_VersionRequest();
            request.reserve = reserve;
            try {
                cmdbyte = request.serialize();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return cmdbyte;
        }

        private byte[] serialize() throws IOException {
            ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(reserve);
            return byteBuffer.array();
        }
    }

    private static class _TLV_V_VersionResponse {
        private final static int Data_Size = 256;
        public byte[] VersionBuf = new byte[Data_Size];

        /**
         * Copies exactly the first 256 bytes. A shorter reply makes System.arraycopy throw, and
         * getDeviceVersion reports that as -1.
         */
        public _TLV_V_VersionResponse(byte[] data) {
            int nLenOffset = 0x00;
            ByteBuffer infoBuffer = ByteBuffer.wrap(data);
            infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
            System.arraycopy(data, nLenOffset, VersionBuf, 0, Data_Size);
        }

    }
}
