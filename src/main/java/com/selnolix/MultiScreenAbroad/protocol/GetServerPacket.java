/*
 * Builds a server query packet: a header of type 0x0070, then a 4-byte service id, a 2-byte
 * version, a 2-byte device type and the device name in UTF-8. setDeviceInfo must run before sizeOf
 * or format, since both read the name. The caller sizes the buffer from sizeOf and format fills
 * it.
 */
package com.selnolix.MultiScreenAbroad.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class GetServerPacket extends BaseProtocol {

    public NetHeader head;
    private int serviceId = 0;
    private short softVersion;
    /**
     * This private field hides the inherited public devType; setDeviceInfo and format use only
     * this one.
     */
    private short devType;
    private String devName = null;

    public GetServerPacket(int type, int nameLen) {
        // The header length covers the body only: 8 bytes plus nameLen. It matches the name bytes
        // format writes only if nameLen is the name's UTF-8 byte count; for "TV" with nameLen 2,
        // the header says 10 and sizeOf returns 14.
        head = new NetHeader((short) (4 + 2 + 2 + nameLen), (short) 0x0070);
        serviceId = type;
    }

    public void setDeviceInfo(short version, short type, String name) {
        this.softVersion = version;
        this.devType = type;
        this.devName = name;
    }

    public int sizeOf() {
        // The name is counted in UTF-8 bytes, as written by format().
        return head.sizeOf() + 4 + 2 + 2 + devName.getBytes(Charset.forName("UTF-8")).length;
    }

    public void format(byte[] buffer) {
        // Zeroing first leaves every byte after the name as 0 when the buffer is larger than
        // sizeOf.
        Arrays.fill(buffer, (byte) 0);
        head.Format(buffer, 0);
        intToByte(serviceId, buffer, head.sizeOf());
        shortToByte(softVersion, buffer, head.sizeOf() + 4);
        shortToByte(devType, buffer, head.sizeOf() + 6);

        byte[] arr = null;
        try {
            arr = devName.getBytes("UTF-8");
            // The buffer needs at least sizeOf() bytes, or this copy throws.
            System.arraycopy(arr, 0, buffer, head.sizeOf() + 8, arr.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public String printf(byte[] buffer) {
        byte t[] = new byte[5];

        String h = head.printf(buffer);

        System.arraycopy(buffer, head.sizeOf(), t, 0, 4);
        t[2] = 0;
        String id = Integer.toString(byteToInt(t)) + ",";

        byte t1[] = new byte[3];
        System.arraycopy(buffer, 0, t1, 0, 2);
        t1[2] = 0;
        short len = byteToShort(t1);

        byte t2[] = new byte[3];
        System.arraycopy(buffer, head.sizeOf() + 4, t2, 0, 2);
        t2[2] = 0;
        String version = Integer.toString(byteToShort(t2)) + ",";

        byte t3[] = new byte[3];
        System.arraycopy(buffer, head.sizeOf() + 6, t3, 0, 2);
        t2[2] = 0;
        String type = Integer.toString(byteToShort(t3)) + ",";

        // The name size is the header's length field minus the 8 fixed body bytes.
        byte l1[] = new byte[len];
        System.arraycopy(buffer, head.sizeOf() + 8, l1, 0, len - 8);
        String name = new String(l1);

        return h + id + version + type + name;
    }

}
