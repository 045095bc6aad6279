/*
 * Offers the same int and short byte-order conversions as BaseProtocol, but as static methods with
 * their own static cpuType. It also has a Printf that picks a printer by the packet type in bytes
 * 2 and 3. KeysPacket uses these static conversions for its key codes.
 */
package valrodex.protocol;

import dorviro.log.CLog;

public class Protocol 
{
    public final static short TV_TYPE = 100;
    public final static short PC_TYPE = 200;
    public final static short MB_TYPE = 300;
    public final static short OT_TYPE = 300;
    
    public static short packetType=0;
    public static short devType = OT_TYPE;
    public static boolean cpuType = false;

    /**
     * Unlike BaseProtocol, each construction reruns the check and logs the flag. {1,0,0,0} folds
     * to 0x01000000, so the check never sets cpuType itself.
     */
    public Protocol()   {
        byte [] tmp = {1,0,0,0};
        int res = 0, temp = 0xff;
        for (int i = 0; i < 4; i++) {
            res <<= 8;
            temp = tmp[i] & 0xff;
            res |= temp;
        }
        if(res == 1) {
            cpuType = true;
        }
        CLog.eLog("Protocol", "Printf: " + cpuType);
    }

    public static String Printf(byte[] src)
    {
        String s = null;
        byte tl [] = new byte[2];
        System.arraycopy(src, 2, tl, 0, 2);
        // This local variable shadows the static packetType field, which Printf leaves unchanged.
        // byteToShort reads only tl[0] and tl[1], so a two-byte array suffices.
        short packetType = byteToShort(tl);
        CLog.iLog("Protocol", "packetType: " + packetType);
        switch(packetType)  {
            /**
             * 0x0001,心跳协议
             */
        	case 0x0001:
        		AlivePacket alive = new AlivePacket();
        		s = alive.Printf(src);
        		break;
        	case 0x0101:                
        		AKeyPacket pkt_Akey = new AKeyPacket();
        		s = pkt_Akey.Printf(src);   
        		break;
        	case 0x0102:  
        		AInputMethodPacket pkt_AInputMethod = new AInputMethodPacket();
        		s = pkt_AInputMethod.Printf(src); 
        		break;
        	case 0x0103: 
        		ATVRemotePacket pkt_TVRemote = new ATVRemotePacket();
        		s = pkt_TVRemote.Printf(src);
        		break;
            case 0x1004:
            	AMouseEvent pkt_Amousevent = new AMouseEvent();
        		s = pkt_Amousevent.Printf(src); 
            	break;    
            // Type 0x4001 is rendered by the same class as type 0x0001.
            case 0x4001:
            	AlivePacket stb_reply=new AlivePacket();
        		s=stb_reply.Printf(src);
            	break;
        }
        // Types without a case leave s null, so callers get null.
        return s;
    }

    /**
     * Same layout as BaseProtocol.intToByte, but driven by this class's cpuType, which is set
     * apart from BaseProtocol's.
     */
    public static void intToByte( int i, byte[] bt,int pos)
    {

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
     * Needs at least four bytes in b and masks each one with 0xFF, e.g. 00 00 01 2C gives 300 with
     * cpuType false.
     */
    public static int byteToInt(byte[] b) {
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

    /**
     * With cpuType true the low byte goes first; with it false, 0x0009 is written as 00 09.
     */
    public static void shortToByte( short s, byte[] bt, int pos)    {
        if(cpuType) {
            bt[pos + 1] = (byte) (s >> 8);
            bt[pos + 0] = (byte) (s >> 0);
        }   else    {
            bt[pos + 0] = (byte) (s >> 8);
            bt[pos + 1] = (byte) (s >> 0);
        }
    }

    /**
     * Reads b[0] and b[1] only and returns a signed value, so FF FF gives -1.
     */
    public static short byteToShort( byte[] b) {
        short s0,s1;
        if(cpuType) {
            s0 = (short) (b[0] & 0xff);
            s1 = (short) (b[1] & 0xff);
        }   else    {
            s0 = (short) (b[1] & 0xff);
            s1 = (short) (b[0] & 0xff);
        }
        s1 <<= 8;
        return (short) (s0 | s1);
    }
}
