/*
 * Base for the packet classes: each one writes itself into a byte buffer with format, renders a
 * buffer as text with printf and reports its wire size with sizeOf. The static helpers convert
 * ints and shorts to and from bytes in the order chosen by the endian flag, which every
 * constructor recomputes.
 */
package com.selnolix.MultiScreenAbroad.protocol;

public abstract class BaseProtocol {
    public static final short TV_TYPE = 100;
    public static final short PC_TYPE = 200;
    public static final short MB_TYPE = 300;
    public short packetType = 0;
    public static final short OT_TYPE = 300;
    /**
     * Defaults to 300, the same value as MB_TYPE.
     */
    public short devType = OT_TYPE;
    public static  boolean tag=true;
    private static boolean endian = false;
    public BaseProtocol() {
        GetPlatformEndian();
    }
    private void GetPlatformEndian()
    {
    	// Reading {1,0,0,0} high byte first builds 0x01000000, so endian ends false and the
    	// helpers below put the most significant byte first.
    	byte tmp[] =
         { 0x01,0x00,0x00,0x00};
     	int res = 0;
    	int mask = 0xff;
    	for (int i = 0;i < 4;i ++)
    	{
    		res <<= 8;
    		res |= (tmp[i] & mask);
    	}
    	endian = (res==0x01);
    }

    public static void intToByte(int i, byte[] bt,int pos) {
        if (!endian) {       
            // With endian false, writing 0x70 at pos gives the bytes 00 00 00 70.
            bt[pos+3] = (byte) (0xff & (i >>0));
            bt[pos+2] = (byte) (0xff & (i >> 8));
            bt[pos+1] = (byte) (0xff & (i >> 16));
            bt[pos+0] = (byte) (0xff & (i >> 24));
        }
        else
        {
            bt[pos+0] = (byte) (0xff & (i >>0));
            bt[pos+1] = (byte) (0xff & (i >> 8));
            bt[pos+2] = (byte) (0xff & (i >> 16));
            bt[pos+3] = (byte) (0xff & (i >> 24));
        }
    }

    /**
     * Reads only b[0] to b[3], so the array needs at least four bytes; {0,0,0,0x70} gives 0x70.
     */
    public static int byteToInt(byte[] b) {
    	int s0,s1,s2,s3;
        if (!endian) {       
        	s0 = b[3] & 0xff;
        	s1 = b[2] & 0xff;
        	s2 = b[1] & 0xff;
        	s3 = b[0] & 0xff;
        }
        else
        {
        	s0 = b[0] & 0xff;
        	s1 = b[1] & 0xff;
        	s2 = b[2] & 0xff;
        	s3 = b[3] & 0xff;
        }
        s3 <<= 24;
        s2 <<= 16;
        s1 <<= 8;

        int ret = s0 | s1 | s2 | s3;
        return ret;
    }

    public static void shortToByte(short s, byte[] bt,int pos) {
        if (endian^false) {
//x86 2字节顺序
            bt[pos+1] = (byte) (s >> 8);
            bt[pos+0] = (byte) (s >> 0);
        }
        else
        {
//ARM 2字节顺序
            bt[pos+0] = (byte) (s >> 8);
            bt[pos+1] = (byte) (s >> 0);
        }
    }

    /**
     * With endian false b[0] is the high byte, so {0x42,0x00} gives 0x4200. Values above 0x7FFF
     * come back negative; mask with 0xffff for the unsigned value.
     */
    public static short byteToShort(byte[] b) {
    	short s0,s1;
        if (endian^false) {
//x86 2字节顺序
        	s0 = (short)(b[0] & 0xff);
        	s1  = (short)(b[1] & 0xff);
        }
        else
        {
//ARM 2字节顺序
        	s0 = (short)(b[1] & 0xff);
        	s1  = (short)(b[0] & 0xff);
        }
        s1 <<= 8;
        short ret = (short) (s0 | s1);
        return ret;
    }

    public abstract void format(byte[] buffer);

    public abstract String printf(byte[] buffer);

    public abstract int sizeOf();

}
