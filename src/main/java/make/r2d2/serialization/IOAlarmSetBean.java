/*
 * Encodes and decodes fixed-size little-endian payloads for setting and reading an alarm switch
 * mask, with paired request and response type codes. The set request packs two ints into 8 bytes.
 * Each response class decodes its ints from a byte array in field order. A helper expands an int
 * into per-bit booleans, lowest bit first.
 */
package make.r2d2.serialization;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class IOAlarmSetBean {

    /**
     * Each response code is its request code plus one.
     */
    public static final int TLV_T_SET_ALARM_SWITCH_REQ = 0x0000043B;
    public static final int TLV_T_SET_ALARM_SWITCH_RSP = 0x0000043C;
    public static final int TLV_T_GET_ALARM_SWITCH_REQ = 0x0000043D;
    public static final int TLV_T_GET_ALARM_SWITCH_RSP = 0x0000043E;

    public static class _SetAlarmSwitchStr
    {
        public static final int Data_Size = 8;  // 数据域字节长度

        public int AlarmMask;
        public int reserve;

        // 字段序列化成字节数组

        public byte[] serialize() {
            // The buffer is sized exactly to Data_Size, so the two putInt calls fill it and
            // array() returns all 8 bytes.
            ByteBuffer bw = ByteBuffer.allocate(Data_Size);

            //// 设定返回数据的字节存储顺序为小端序
            bw.order(ByteOrder.LITTLE_ENDIAN);

            //// 数据序列化并存储到字节数组中
            bw.putInt(AlarmMask);
            bw.putInt(reserve);

            return bw.array();
        }
    }

    public static class _SetAlarmSwitchStrRst
    {
        public static final int Data_Size = 4;  // 数据域字节长度
        public int result;

        // 反序列化方法
        public _SetAlarmSwitchStrRst(byte[] buffer)
        {
            // A buffer shorter than 4 bytes throws BufferUnderflowException, and extra bytes are
            // ignored.
            ByteBuffer br = ByteBuffer.wrap(buffer);
            br.order(ByteOrder.LITTLE_ENDIAN);

            // The four bytes of the result, as the int field and Data_Size show.
            result = br.getInt();
        }
    }

    public static class _GetAlarmSwitchStrRst
    {
        public static final int Data_Size = 16;  // 数据域字节长度
        public int AlarmMask;
        public int reserve;
        public int channelnum;
        public int result;

        // 反序列化方法
        public _GetAlarmSwitchStrRst(byte[] buffer)
        {
            ByteBuffer br = ByteBuffer.wrap(buffer);
            br.order(ByteOrder.LITTLE_ENDIAN);

            // Reads four ints in declared order, so the buffer needs at least 16 bytes.
            AlarmMask = br.getInt();
            reserve = br.getInt();
            channelnum = br.getInt();
            result = br.getInt();

        }
    }

    public static List<Boolean> toFullBinaryStringList(int number, int totalBits)
    {
        List<Boolean> result = new ArrayList<>();

        for (int i = 0; i < totalBits; i++) {
            // For example, number 5 with totalBits 4 gives true, false, true, false.
            int bit = (number >> i) & 1;
            Boolean value = bit == 1;
            result.add(value);
        }

        return result;
    }
}
