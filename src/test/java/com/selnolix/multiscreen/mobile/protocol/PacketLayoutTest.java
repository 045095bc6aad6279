/*
 * Pins the byte layout of the protocol packets. Each packet class is filled through its setter,
 * formatted into an array of its own reported size and compared byte by byte or field by field.
 * Headers are a 16-bit body length followed by a 16-bit type, high byte first, and strings go out
 * as UTF-8. The last test runs the other way, parsing a 0x4002 play-state reply built by hand.
 */
package com.selnolix.multiscreen.mobile.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketLayoutTest {
    /**
     * The ê makes the UTF-8 bytes one longer than the string: 42 characters, 43 bytes.
     */
    private static final String URL = "http://192.168.1.5:8085/sdcard/f\u00eate.mp4&MV";
    private static final byte[] U = URL.getBytes(StandardCharsets.UTF_8);

    private static int u16(byte[] b, int at) {
        // Reads an unsigned 16-bit big-endian value, masking each byte so a high bit does not
        // sign-extend.
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    @Test
    public void headerIsBodyLengthThenTypeHighByteFirst() {
        AKeyPacket key = new AKeyPacket();
        key.SetData(0x42);
        byte[] b = new byte[key.sizeOf()];
        key.format(b);
        // Four body bytes hold the key as a big-endian int, so 0x42 lands in the last byte.
        assertArrayEquals(new byte[] {0, 4, 0x10, 0x01, 0, 0, 0, 0x42}, b);

        Statistics st = new Statistics();
        st.SetData((short) 3, (short) 1);
        b = new byte[st.sizeOf()];
        st.format(b);
        // SetData(3, 1) writes its second argument first: body 0,1 then 0,3.
        assertArrayEquals(new byte[] {0, 4, 0x30, 0x01, 0, 1, 0, 3}, b);

        AInputMethodPacket text = new AInputMethodPacket();
        text.SetData("h\u00e9");
        b = new byte[text.SizeOf()];
        text.Format(b);
        // The body is the raw UTF-8 text with no length prefix: h is one byte and é two, giving
        // body length 3.
        assertArrayEquals(new byte[] {0, 3, 0x10, 0x0A, 'h', (byte) 0xC3, (byte) 0xA9}, b);
    }

    @Test
    public void discoveryProbes() {
        com.selnolix.MultiScreenAbroad.protocol.GetServerPacket main =
                new com.selnolix.MultiScreenAbroad.protocol.GetServerPacket(2, 5);
        main.setDeviceInfo((short) 3, (short) 256, "Nexus");
        byte[] b = new byte[main.sizeOf()];
        main.format(b);
        // Body length 13 is the 4-byte int 2, two shorts (3 and 256) and the 5 bytes of Nexus.
        assertArrayEquals(new byte[] {0, 13, 0, 0x70, 0, 0, 0, 2, 0, 3, 1, 0, 'N', 'e', 'x', 'u', 's'}, b);
        main.setDeviceInfo((short) 3, (short) 256, "T\u00e9l\u00e9");
        b = new byte[main.sizeOf()];
        main.format(b);
        // After a second setDeviceInfo, sizeOf is recomputed and the name starts at byte 12 in
        // UTF-8, each é taking two bytes.
        assertArrayEquals(new byte[] {'T', (byte) 0xC3, (byte) 0xA9, 'l', (byte) 0xC3, (byte) 0xA9}, Arrays.copyOfRange(b, 12, b.length));

        valrodex.protocol.GetServerPacket sensor = new valrodex.protocol.GetServerPacket(2);
        b = new byte[sensor.SizeOf()];
        sensor.Format(b);
        // This GetServerPacket only sends the int it was built with, under the same 0x70 type.
        assertArrayEquals(new byte[] {0, 4, 0, 0x70, 0, 0, 0, 2}, b);
    }

    @Test
    public void playFileHasA32ByteIpFieldBeforeTheUrl() {
        PlayFile pf = new PlayFile(U.length);
        pf.SetData(1234, 1, URL, "192.168.1.5");
        byte[] b = new byte[pf.sizeOf()];
        pf.format(b);
        // Body is 4 + 4 + 32 + 43 = 83 for this URL: two ints, the 32-byte IP field, then the URL
        // bytes.
        assertEquals(40 + U.length, u16(b, 0));
        assertEquals(0x2001, u16(b, 2));
        assertEquals(1234, ByteBuffer.wrap(b).getInt(4));
        assertEquals(1, ByteBuffer.wrap(b).getInt(8));
        // The IP is padded to 32 bytes; trim drops the padding before comparing.
        assertEquals("192.168.1.5", new String(b, 12, 32, StandardCharsets.UTF_8).trim());
        // The URL is copied raw, not form-encoded, from byte 44 to the end.
        assertArrayEquals(U, Arrays.copyOfRange(b, 44, b.length));

        PlayResume pr = new PlayResume(U.length);
        pr.SetData(1234, 0, 65000, URL, "192.168.1.5");
        b = new byte[pr.sizeOf()];
        pr.format(b);
        // PlayResume adds a fourth int, the 65000 at byte 12, so the IP and URL each move 4 bytes
        // later than in PlayFile.
        assertEquals(44 + U.length, u16(b, 0));
        assertEquals(0x2005, u16(b, 2));
        assertEquals(65000, ByteBuffer.wrap(b).getInt(12));
        assertEquals("192.168.1.5", new String(b, 16, 32, StandardCharsets.UTF_8).trim());
        assertArrayEquals(U, Arrays.copyOfRange(b, 48, b.length));
    }

    @Test
    public void playStateReplyGivesStatePositionDurationAndDecodedUrl() throws Exception {
        byte[] u = URLEncoder.encode(URL, "UTF-8").getBytes(StandardCharsets.UTF_8);
        // The body length is 12 for the three ints plus the encoded URL's length; the 4-byte
        // header makes the array 16 + u.length.
        byte[] b = ByteBuffer.allocate(16 + u.length).putShort((short) (12 + u.length)).putShort((short) 0x4002)
                .putInt(3).putInt(61000).putInt(300000).put(u).array();
        GetPlayStat st = new GetPlayStat();
        st.format(b);
        assertEquals(3, st.getPlayState());
        assertEquals(61000, st.getCurrentPos());
        assertEquals(300000, st.getmaxDuration());
        // The URL comes back decoded to the original string.
        assertEquals(URL, st.getPlayUrl());
    }
}
