/*
 * Keep-alive packet made of a 4-byte header alone, with length 0 and type 0x1000; format writes
 * only that header at offset 0.
 */
package com.selnolix.MultiScreenAbroad.protocol;

public class AlivePacket extends BaseProtocol {
    public NetHeader head = new NetHeader((short) 0, (short) 0x1000);

    public void format(byte[] buffer) {
        head.Format(buffer, 0);
    }

    public String printf(byte[] buffer) {
        return head.printf(buffer);
    }

    public int sizeOf() {
        return head.sizeOf();
    }

}
