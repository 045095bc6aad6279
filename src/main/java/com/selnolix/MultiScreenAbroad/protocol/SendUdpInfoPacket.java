/*
 * Builds the UDP device info packet: a header of type 0x4070, then a 4-byte server id, a 2-byte
 * version, a 2-byte device type and the UTF-8 device name, the same layout as the server query.
 * Version defaults to 3 and type to 0x0100 until SetDeviceInfo replaces them along with the id and
 * name. The name has no default, so SetDeviceInfo must run before sizeOf or format.
 */
package com.selnolix.MultiScreenAbroad.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SendUdpInfoPacket extends BaseProtocol {

    private NetHeader head;
    private int server_id = 0;
    private short soft_version = 0x3;
    private short dev_type = 0x0100;
    private String dev_name = null;

    public SendUdpInfoPacket(int name_len) {
        // name_len should be the UTF-8 byte count of the name given later, or the header length
        // disagrees with sizeOf; a two-byte name gives a header length of 10.
        head = new NetHeader((short) (4 + 2 + 2 + name_len), (short) 0x4070);
    }

    public void SetDeviceInfo(int id, short version, short type, String name) {
        this.server_id = id;
        this.soft_version = version;
        this.dev_type = type;
        this.dev_name = name;
    }

    public int sizeOf() {
        return head.sizeOf() + 4 + 2 + 2 + dev_name.getBytes(StandardCharsets.UTF_8).length;
    }

    public void format(byte[] buffer) {
        // Fills the whole buffer with zero first; the buffer must hold sizeOf() bytes, or the name
        // copy throws.
        Arrays.fill(buffer, (byte) 0);
        head.Format(buffer, 0);
        intToByte(server_id, buffer, head.sizeOf());
        shortToByte(soft_version, buffer, head.sizeOf() + 4);
        shortToByte(dev_type, buffer, head.sizeOf() + 6);

        byte[] arr = null;
        try {
            arr = dev_name.getBytes("UTF-8");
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
        String id = new String(Integer.toString(byteToInt(t)) + ",");

        byte t1[] = new byte[3];
        System.arraycopy(buffer, 0, t1, 0, 2);
        t1[2] = 0;
        short len = byteToShort(t1);

        byte t2[] = new byte[3];
        System.arraycopy(buffer, head.sizeOf() + 4, t2, 0, 2);
        t2[2] = 0;
        String version = new String(Integer.toString(byteToShort(t2)) + ",");

        byte t3[] = new byte[3];
        System.arraycopy(buffer, head.sizeOf() + 6, t3, 0, 2);
        t2[2] = 0;
        String type = new String(Integer.toString(byteToShort(t3)) + ",");

        // The name size is the header length minus the 8 fixed body bytes.
        byte l1[] = new byte[len];
        System.arraycopy(buffer, head.sizeOf() + 8, l1, 0, len - 8);
        String name = new String(l1);

        return h + id + version + type + name;
    }
}
