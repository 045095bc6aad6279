/*
 * Converts ints and shorts to and from raw bytes for the packet classes, with the static cpuType
 * flag choosing between most-significant-byte-first and least-significant-byte-first order.
 * getBaseProtocolHandle hands out one shared instance. The byte-order check in the constructor
 * runs only once, guarded by the static tag.
 */
package valrodex.protocol;

public class BaseProtocol {
	
	public final static short TV_TYPE=100;
	public final static short PC_TYPE=200;
	public final static short MB_TYPE=300;
	public final static short OT_TYPE=300;

	public short packetType=0;
	public short devType=OT_TYPE;
	public static boolean tag=true;
    public static boolean cpuType = false;
    static boolean flag = true;
    static BaseProtocol base = null;
    
    /**
     * The first call builds the instance and clears flag; later calls return that same instance.
     */
    public static BaseProtocol getBaseProtocolHandle(){
    	if(flag){
    		base = new BaseProtocol();
			flag = false;
    	}
    	return base;
    }
    
	public BaseProtocol(){
        if (tag) {
            byte [] tmp = {1,0,0,0};
            int i, res = 0, temp = 0xff;
            for (i = 0; i < 4; i++) {
                res <<= 8;
                temp = tmp[i] & 0xff;
                res |= temp;
            }
            // {1,0,0,0} folds to 0x01000000, not 1, so this branch is skipped and the constructor
            // leaves cpuType false.
            if(res == 1)
                cpuType = true;
            tag = false;
        }
	}

    /**
     * With cpuType false, 0x01020304 is written as 01 02 03 04 starting at bt[pos]; with it true,
     * the bytes go in reverse order.
     */
    public void intToByte( int i, byte[] bt,int pos) {
        if(!cpuType) {
            bt[pos + 3] = (byte)(i & 0xFF);
            bt[pos + 2] = (byte)((i & 0xFF00) >> 8);
            bt[pos + 1] = (byte)((i & 0xFF0000) >> 16);
            bt[pos + 0] = (byte)((i & 0xFF000000) >> 24);
        }else{
            bt[pos + 0] = (byte)(i & 0xFF);
            bt[pos + 1] = (byte)((i & 0xFF00) >> 8);
            bt[pos + 2] = (byte)((i & 0xFF0000) >> 16);
            bt[pos + 3] = (byte)((i & 0xFF000000) >> 24);
        }
    }

    /**
     * Reads only b[0] to b[3]. Masking with 0xFF stops negative bytes spreading sign bits, e.g. FF
     * 00 00 01 gives -16777215 with cpuType false.
     */
    public int byteToInt(byte[] b) {
        int s0,s1,s2,s3;
        if(!cpuType) {
            s0 = b[3] & 0xFF;
            s1 = b[2] & 0xFF;
            s2 = b[1] & 0xFF;
            s3 = b[0] & 0xFF;
        }else{
            s0 = b[0] & 0xFF;
            s1 = b[1] & 0xFF;
            s2 = b[2] & 0xFF;
            s3 = b[3] & 0xFF;
        }
        s3 <<= 24;
        s2 <<= 16;
        s1 <<= 8;
        int t = s0 | s1 | s2 | s3;
        return t;
    }

    public void shortToByte( short s, byte[] bt, int pos) {
        if(cpuType) {
            bt[pos + 1] = (byte) (s >> 8);
            bt[pos + 0] = (byte) (s >> 0);
        }   else    {
            bt[pos + 0] = (byte) (s >> 8);
            bt[pos + 1] = (byte) (s >> 0);
        }
    }

    /**
     * The result is signed, so bytes 80 00 with cpuType false give -32768.
     */
    public short byteToShort( byte [] b)    {
        short s0,s1;
        if(cpuType) {
            s0 = (short) (b[0] & 0xff);
            s1 = (short) (b[1] & 0xff);
        }   else {
            s0 = (short) (b[1] & 0xff);
            s1 = (short) (b[0] & 0xff);
        }
        s1 <<= 8;
        return (short) (s0 | s1);
    }
}
