/*
 * Reply holder with a header of length 4 and type 0x4001 and a service id set at construction; its
 * format writes nothing, printf returns null and sizeOf returns 0.
 */
package com.selnolix.MultiScreenAbroad.protocol;

public class GetServerPacketAck extends BaseProtocol {

    public NetHeader head = new NetHeader((short) 0x0004, (short) 0x4001);
    public short server_name;
    public int service_id = 0;
    public short os_type;
    public short hd_type;

    public GetServerPacketAck(int type) {
        service_id = type;
    }

    public void format(byte[] buffer) {

    }

    public String printf(byte[] buffer) {
        return null;
    }

    @Override
    public int sizeOf() {
        return 0;
    }

}
