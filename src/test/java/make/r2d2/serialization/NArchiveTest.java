package make.r2d2.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NArchiveTest {

    @Test
    public void writesTheAlarmSwitchLayout() {
        IOAlarmSetBean._SetAlarmSwitchStr set = new IOAlarmSetBean._SetAlarmSwitchStr();
        set.AlarmMask = 0x0105;
        set.reserve = -2;
        byte[] written = new byte[IOAlarmSetBean._SetAlarmSwitchStr.Data_Size];
        NArchive ar = NArchive.createFromBuffer(written, false);
        ar.writeInt(0x0105);
        ar.writeInt(-2);
        assertArrayEquals(set.serialize(), written);
        assertEquals(0x05, written[0]);
        assertEquals(0x01, written[1]);
    }

    @Test
    public void readsBackWhatItWrote() {
        byte[] reply = new byte[IOAlarmSetBean._GetAlarmSwitchStrRst.Data_Size];
        NArchive ar = NArchive.createFromBuffer(reply, false);
        ar.writeInt(0x0B);
        ar.writeShort((short) 7);
        ar.writeShort((short) 0);
        ar.writeInt(4);
        ar.writeInt(1);
        IOAlarmSetBean._GetAlarmSwitchStrRst rst = new IOAlarmSetBean._GetAlarmSwitchStrRst(reply);
        assertEquals(0x0B, rst.AlarmMask);
        assertEquals(7, rst.reserve);
        assertEquals(4, rst.channelnum);
        assertEquals(1, rst.result);
        assertEquals(java.util.Arrays.asList(true, true, false, true),
                IOAlarmSetBean.toFullBinaryStringList(rst.AlarmMask, rst.channelnum));
    }
}
