/*
 * Header-only reply packet with length 0 and type 0x4001; Format and format both write the same
 * 4-byte header at offset 0, and sizeOf is 4.
 */
package com.selnolix.MultiScreenAbroad.protocol;

public class AlivePacketAck extends BaseProtocol {

    public NetHeader head = new NetHeader((short) 0, (short) 0x4001);
    
    public void Format(byte[] buffer)
    {
    	head.Format(buffer,0);
    }

	public void format(byte[] buffer) {
        head.Format(buffer,0);
	}

	public String printf(byte[] buffer) {
         return head.printf(buffer);
	}

	public int sizeOf() {
        return head.sizeOf();
	}

}
