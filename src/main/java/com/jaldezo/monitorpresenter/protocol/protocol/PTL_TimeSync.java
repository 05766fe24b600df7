/*
 * Synchronizes a device's clock with the phone. syncTime gathers the 12/24-hour preference, the
 * zone offset, any daylight-saving shift and the current epoch time, serializes them little-endian
 * and sends them through ProtocolRequest. The nested response class parses the reply; a result of
 * 0x01 goes to onSucceed, while any other result or a transport error goes to onFailed.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import android.content.Context;
import android.text.format.DateFormat;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Date;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PTL_TimeSync {
    private static final int TLV_T_TIMESYNREQ = 0x03EF;
    private static final int TLV_T_TIMESYNRSP = 0x03F0;

    public static void syncTime(DeviceInfo device, Context context, final IResultCallBack callBack) {
        _TLV_V_TIMESYNREQ request = new _TLV_V_TIMESYNREQ();
        boolean isTime24h = DateFormat.is24HourFormat(context);
        // istwelve is 0 for a 24-hour clock and 1 for a 12-hour clock.
        if (isTime24h) {
            request.istwelve = 0;
        } else {
            request.istwelve = 1;
        }
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // ZONE_OFFSET is the raw offset in milliseconds, without daylight time; dividing by 1000
        // gives seconds, so UTC+8 is 28800000 ms and is sent as 28800.
        int offset = c.get(Calendar.ZONE_OFFSET);
        request.timezone = offset / 1000;
        TimeZone tz = TimeZone.getDefault();
        boolean inDaylightTime = tz.inDaylightTime(new Date(System.currentTimeMillis()));
        // dst stays 0 outside daylight time; inside it, the savings are sent in seconds, for
        // example 3600 for a one-hour shift.
        if (inDaylightTime) {
            request.dst = (tz.getDSTSavings() / 1000);
        }
        // sec is whole seconds since the epoch; the round trip through a string and parseInt
        // requires the value to fit in an int.
        request.sec = Integer.parseInt(System.currentTimeMillis() / 1000 + "");
        // usec carries the millisecond remainder, from 0 to 999.
        request.usec = Integer.parseInt(System.currentTimeMillis() % 1000 + "");
        byte[] commend = request.serialize();
        ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_TIMESYNREQ, device, commend, new IProtocolResponse() {
            @Override
            public void onFailed(int errCode) {

                callBack.onFailed(errCode);
            }

            @Override
            public void onSucceed(int type, byte[] resultByte) {
                if (type == TLV_T_TIMESYNRSP) {
                    _TLV_V_TIMESYNRSP result = new _TLV_V_TIMESYNRSP(resultByte);
                    if (result.result == 0x01) {
                        callBack.onSucceed(result);
                    } else {
                        callBack.onFailed(result.result);
                    }
                }
            }
        });
    }

    private static class _TLV_V_TIMESYNREQ {
        public static final int Data_Size = 40;

        public byte istwelve;
        public byte[] reserve8 = new byte[3];
        public int timezone;
        public int dst;
        public int sec;
        public int usec;

        /**
         * Writes 1 + 3 + 4 × 4 = 20 bytes into a 40-byte buffer, so the last 20 bytes of the
         * returned array stay zero.
         */
        public byte[] serialize() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(istwelve);
            byteBuffer.put(reserve8);
            byteBuffer.putInt(timezone);
            byteBuffer.putInt(dst);
            byteBuffer.putInt(sec);
            byteBuffer.putInt(usec);

            return byteBuffer.array();
        }
    }

    private static class _TLV_V_TIMESYNRSP {

        public static final int Data_Size = 4;
        public short result;
        public byte[] reserve = new byte[2];

        /**
         * Reads a 2-byte result and 2 reserve bytes; input shorter than 4 bytes throws
         * BufferUnderflowException.
         */
        public _TLV_V_TIMESYNRSP(byte[] data) {
            ByteBuffer infoBuffer = ByteBuffer.wrap(data);
            infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
            this.result = infoBuffer.getShort();
            infoBuffer.get(this.reserve);
        }

        public int GetStructSize() {
            return Data_Size;
        }
    }
}
