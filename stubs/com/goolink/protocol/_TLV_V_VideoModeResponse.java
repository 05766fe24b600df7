/* Stand-in for the goolink SDK's video mode answer (command 432): int mode, short channel, short reserve (1 = accepted), little-endian. */
package com.goolink.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_VideoModeResponse {
    public int mode;
    public short channel;
    public short reserve;

    public static _TLV_V_VideoModeResponse deserialize(byte[] data, int offset) throws IOException {
        if (data == null || data.length - offset < 8) throw new IOException("short video mode answer");
        ByteBuffer b = ByteBuffer.wrap(data, offset, 8).order(ByteOrder.LITTLE_ENDIAN);
        _TLV_V_VideoModeResponse r = new _TLV_V_VideoModeResponse();
        r.mode = b.getInt();
        r.channel = b.getShort();
        r.reserve = b.getShort();
        return r;
    }
}
