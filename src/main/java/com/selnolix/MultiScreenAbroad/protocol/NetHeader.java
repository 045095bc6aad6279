/*
 * The 4-byte header that starts every packet: the data length as a short at offset 0, then the
 * data type at offset 2, in BaseProtocol's byte order. Packets write it with Format at a chosen
 * offset, and ReadIn fills both fields back from a buffer. printf reads from offset 0 only and
 * returns "length,type,".
 */
package com.selnolix.MultiScreenAbroad.protocol;

public class NetHeader extends BaseProtocol {
    public short data_len;
    public short data_type;

    public NetHeader(short l, short t) {
        data_len = l;
        data_type = t;
    }

    public void Format(byte[] buffer, int pos) {
        shortToByte(data_len, buffer, pos + 0);
        shortToByte(data_type, buffer, pos + 2);
    }

    public void ReadIn(byte[] src, int pos) {
        byte t[] = new byte[5];
        System.arraycopy(src, pos + 0, t, 0, 2);
        t[2] = 0;
        data_len = byteToShort(t);
        System.arraycopy(src, pos + 2, t, 0, 2);
        t[2] = 0;
        data_type = byteToShort(t);
    }

    public void format(byte[] buffer) {

    }

    public String printf(byte[] src) {

        byte t[] = new byte[5];
        System.arraycopy(src, 0, t, 0, 2);
        t[2] = 0;
        String s1 = new String(Short.toString(byteToShort(t)) + ",");
        System.arraycopy(src, 2, t, 0, 2);
        t[2] = 0;
        String s2 = new String(Short.toString(byteToShort(t)) + ",");
        return s1 + s2;
    }

    public int sizeOf() {
        return 4;
    }

}
