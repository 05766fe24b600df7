/*
 * Sends two lock commands to a device and reports the outcome through an IResultCallBack. unLock
 * and editPassword each pad the given passwords into fixed-size byte fields, fill a request
 * struct, serialize it little-endian and pass it to the shared ProtocolRequest instance with its
 * request type code. The nested response classes parse the reply bytes, and a reply counts as
 * success only when its result field equals 0x01; any other value is passed to onFailed as the
 * error code. A transport failure is forwarded unchanged, and a reply whose type does not match
 * the expected response code triggers neither callback.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import android.util.Log;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PTL_Lock {
    private static final String TAG = "PTL_Lock";
    private static final int TLV_T_LOCK_REQ = 0x01A9;
    private static final int TLV_T_LOCK_RSP = 0x01AA;

    private static final int TLV_T_RENEW_GLOCKPWD_REQ = 0x01DD;
    private static final int TLV_T_RENEW_UNGLKPWD_RSP = 0x01DE;

    public static void unLock(DeviceInfo device, String pwd, final IResultCallBack callBack) {
        byte[] password = new byte[32];
        byte[] srcPwd = pwd.getBytes();
        // Copies the password into a zero-filled 32-byte field using the smaller of 32 and the
        // encoded length, so "1234" becomes 4 bytes followed by 28 zeros, and a longer password is
        // cut at 32 bytes.
        System.arraycopy(
                srcPwd,
                0,
                password,
                0,
                password.length > srcPwd.length ? srcPwd.length : password.length);
        // deviceId, action and delayTime are the same fixed values on every unlock request; only
        // the channel and password depend on the arguments.
        _TLV_V_Lock_Req request = new _TLV_V_Lock_Req();
        request.deviceId = 0;
        request.action = 1;
        // The wire channel is one more than devChannel, narrowed to a byte, so devChannel 0 is
        // sent as 1.
        request.channel = (byte) (device.devChannel + 1);
        request.delayTime = 5;
        request.lockPwd = password;
        request.reserve = new byte[2];
        byte[] data = request.serialize();
        ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_LOCK_REQ, device, data, new IProtocolResponse() {
            @Override
            public void onFailed(int errCode) {
                callBack.onFailed(errCode);
            }

            @Override
            public void onSucceed(int type, byte[] resultBuffer) {
                // Only the lock response type is parsed; because result is a signed short, a reply
                // value of 0xFFFF reaches onFailed as -1.
                if (type == TLV_T_LOCK_RSP) {
                    _TLV_V_Lock_Rsp result = new _TLV_V_Lock_Rsp(resultBuffer);
                    Log.i(TAG, "result = " + result.result);

                    if (result.result == 0x01) {
                        callBack.onSucceed(result);
                    } else {
                        callBack.onFailed(result.result);
                    }
                }
            }
        });
    }

    public static void editPassword(DeviceInfo device, String oldPassword, String newPassword, final IResultCallBack callBack) {

        // Both passwords are truncated or zero-padded to 16 bytes in the same way as in unLock,
        // because the edit request reserves 16 bytes for each.
        byte[] oldByte = new byte[16];
        byte[] srcOldByte = oldPassword.getBytes();
        System.arraycopy(
                srcOldByte,
                0,
                oldByte,
                0,
                oldByte.length > srcOldByte.length ? srcOldByte.length : oldByte.length);

        byte[] newByte = new byte[16];
        byte[] srcNewByte = newPassword.getBytes();
        System.arraycopy(
                srcNewByte,
                0,
                newByte,
                0,
                newByte.length > srcNewByte.length ? srcNewByte.length : newByte.length);

        _TLV_V_EDIT_LOCKPWD_Req request = new _TLV_V_EDIT_LOCKPWD_Req();

        request.newPwd = newByte;
        request.oldPwd = oldByte;
        // Only 2 reserve bytes are set here, but serialize returns the whole 40-byte array, so the
        // last 6 bytes stay zero from ByteBuffer.allocate.
        request.reserve = new byte[2];
        byte[] commend = request.serialize();
        ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_RENEW_GLOCKPWD_REQ, device, commend, new IProtocolResponse() {
            @Override
            public void onFailed(int errCode) {

                callBack.onFailed(errCode);
            }

            @Override
            public void onSucceed(int type, byte[] resultByte) {
                if (type == TLV_T_RENEW_UNGLKPWD_RSP) {
                    _TLV_V_EDIT_LOCKPWD_Rsp result = new _TLV_V_EDIT_LOCKPWD_Rsp(resultByte);

                    if (result.result == 0x01) {
                        callBack.onSucceed(result);
                    } else {
                        callBack.onFailed(result.result);
                    }
                }
            }
        });
    }

    /**
     * Little-endian wire layout of 42 bytes: deviceId 4 + lockPwd 32 + delayTime 2 + channel 1 +
     * action 1 + reserve 2.
     */
    private static class _TLV_V_Lock_Req {
        public static final int Data_Size = 42;

        public int deviceId;
        public byte[] lockPwd = new byte[32];
        public short delayTime;
        public byte channel;
        public byte action;
        public byte[] reserve = new byte[2];

        public byte[] serialize() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(deviceId);
            // lockPwd must hold at least 32 bytes or put throws IndexOutOfBoundsException. A
            // reserve array longer than 2 bytes overflows the 42-byte buffer.
            byteBuffer.put(lockPwd, 0, 32);
            byteBuffer.putShort(delayTime);
            byteBuffer.put(channel);
            byteBuffer.put(action);
            byteBuffer.put(reserve);
            return byteBuffer.array();
        }
    }

    /**
     * Parses a 4-byte little-endian reply as two shorts; data shorter than 4 bytes makes getShort
     * throw BufferUnderflowException, and any bytes after the fourth are ignored.
     */
    private static class _TLV_V_Lock_Rsp {

        public static final int Data_Size = 4;
        public short result;
        public short reserve;

        public _TLV_V_Lock_Rsp(byte[] data) {
            ByteBuffer infoBuffer = ByteBuffer.wrap(data);
            infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
            this.result = infoBuffer.getShort();
            this.reserve = infoBuffer.getShort();
        }

        public int GetStructSize() {
            return Data_Size;
        }
    }

    /**
     * Lays out the old password (16 bytes), the new password (16) and reserve (8), in that order,
     * for 40 bytes. Each put writes the array's full length, so an array longer than its slot
     * throws BufferOverflowException.
     */
    private static class _TLV_V_EDIT_LOCKPWD_Req {

        public static final int Data_Size = 40;

        public byte[] oldPwd = new byte[16];
        public byte[] newPwd = new byte[16];
        public byte[] reserve = new byte[8];

        public byte[] serialize() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(oldPwd);
            byteBuffer.put(newPwd);
            byteBuffer.put(reserve);

            return byteBuffer.array();
        }
    }

    /**
     * Uses the same 4-byte layout as the lock reply, but the getShort values are sign-extended
     * into int fields: 0x0001 gives 1 and 0xFFFF gives -1.
     */
    private static class _TLV_V_EDIT_LOCKPWD_Rsp {

        public static final int Data_Size = 4;

        public int result;
        public int reserve;

        public _TLV_V_EDIT_LOCKPWD_Rsp(byte[] data) {
            ByteBuffer infoBuffer = ByteBuffer.wrap(data);
            infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
            this.result = infoBuffer.getShort();
            this.reserve = infoBuffer.getShort();
        }

        public int GetStructSize() {
            return Data_Size;
        }
    }

}
