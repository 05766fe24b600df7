package make.r2d2.serialization;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes fixed-size fields one after another into a caller's byte array, in the device protocol's
 * little-endian order unless big-endian is asked for.
 */
public class NArchive {

    private final ByteBuffer buffer;

    private NArchive(byte[] data, boolean bigEndian) {
        buffer = ByteBuffer.wrap(data);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The archive writes straight into data, from index 0; writing past its end throws
     * BufferOverflowException.
     */
    public static NArchive createFromBuffer(byte[] data, boolean bigEndian) {
        return new NArchive(data, bigEndian);
    }

    public void writeInt(int value) {
        buffer.putInt(value);
    }

    public void writeShort(short value) {
        buffer.putShort(value);
    }
}
