/*
 * Encodes touch events for up to three contact points as seven 2-byte shorts after the common
 * header: a point count followed by x1, y1, x2, y2, x3, y3. Each constructor picks the header and
 * fills only the points it takes, leaving the rest at 0, so every message has the same 14-byte
 * payload. Format writes the fields in that order, and Printf decodes the same seven values back
 * into a comma-separated string.
 */
package valrodex.protocol;

import java.io.UnsupportedEncodingException;

/**
 * 触摸事件协议对象
 */

public class touchEventPacket
{

    /**
     * 公共包头
     */
    public NetHeader head;
    
    /** 基础协议处理类 */
    private BaseProtocol protocol = BaseProtocol.getBaseProtocolHandle();
    
    /**
     * 3触点、2触点、1触点 
     */
    public short event_size = 0;
    
    /**
     * 参数x1
     */
    public short x1 = 0;
    
    /**
     * 参数y1
     */
    public short y1 = 0;
    
    /**
     * 参数x2
     */
    public short x2 = 0;
    
    /**
     * 参数y2
     */
    public short y2 = 0;
    
    /**
     * 参数x3
     */
    public short x3 = 0;
    
    /**
     * 参数y3
     */
    public short y3 = 0;
    

    /**
     * Here event_size comes from the caller rather than a constant, and only the first point is
     * set; x2 through y3 stay 0.
     */
    public touchEventPacket(short type, short ax1,short  ay1)
    {
        head = new NetHeader((short) 14,
                (short) 4101);
        x1 = ax1;
        y1 = ay1;
        event_size = type;
        
    }
    /**
     * Two-point form: event_size is fixed at 2, and the third point stays 0.
     */
    public touchEventPacket(short ax1,short  ay1, short bx2,short  by2)
    {
        head = new NetHeader((short) 14,
                (short) 4102);
        x1 = ax1;
        y1 = ay1;
        x2 = bx2;
        y2 = by2;
        event_size = 2;
    }
    /**
     * Three-point form: event_size is fixed at 3, and it uses the same header as the two-point
     * form.
     */
    public touchEventPacket(short ax1,short  ay1, short bx2,short  by2, short cx3,short  cy3)
    {
        head = new NetHeader((short) 14,
                (short) 4102);
        x1 = ax1;
        y1 = ay1;
        x2 = bx2;
        y2 = by2;
        x3 = cx3;
        y3 = cy3;
        event_size = 3;
    }
    
    /**
     * Full form, with an explicit point count, all three points and a header of its own.
     */
    public touchEventPacket(short size, short ax1,short  ay1, short bx2,short  by2, short cx3,short  cy3)
    {
        head = new NetHeader((short) 14,
                (short) 1025);
        x1 = ax1;
        y1 = ay1;
        x2 = bx2;
        y2 = by2;
        x3 = cx3;
        y3 = cy3;
        event_size = size;
    }
    


    public int SizeOf()
    {
        int nLength = 0;
        
        nLength = head.SizeOf();
        
        // Seven shorts of 2 bytes each: 7 × 2 = 14, which matches the header's first argument.
        nLength = nLength + 14;
        
        return nLength;
    }
    
    public String Printf(byte[] src)
    {
        String s = "";
        int nOffset = 0;
        
        /* 包头 */
        s = head.Printf(src);
        nOffset = nOffset + head.SizeOf();
        
        // Each 2-byte field is copied into a 3-byte buffer with a zero third byte before
        // conversion. nOffset advances by 2 per field, following the layout Format wrote.
        byte[] key1 = new byte[3];
        System.arraycopy(src, nOffset, key1, 0, 2);
        nOffset = nOffset + 2;
        key1[2] = 0;
        s += (short)(protocol.byteToShort(key1)) + ",";
        byte[] key2 = new byte[3];
        System.arraycopy(src, nOffset, key2, 0, 2);
        nOffset = nOffset + 2;
        key2[2] = 0;
        s += (short)(protocol.byteToShort(key2)) + ",";
        byte[] key3 = new byte[3];
        System.arraycopy(src, nOffset, key3, 0, 2);
        nOffset = nOffset + 2;
        key3[2] = 0;
        s += (short)(protocol.byteToShort(key3)) + ",";
        byte[] key4 = new byte[3];
        System.arraycopy(src, nOffset, key4, 0, 2);
        nOffset = nOffset + 2;
        key4[2] = 0;
        s += (short)(protocol.byteToShort(key4)) + ",";
        
        byte[] key5 = new byte[3];
        System.arraycopy(src, nOffset, key5, 0, 2);
        nOffset = nOffset + 2;
        key5[2] = 0;
        s += (short)(protocol.byteToShort(key5)) + ",";
        byte[] key6 = new byte[3];
        System.arraycopy(src, nOffset, key6, 0, 2);
        nOffset = nOffset + 2;
        key6[2] = 0;
        s += (short)(protocol.byteToShort(key6)) + ",";
        byte[] key7 = new byte[3];
        System.arraycopy(src, nOffset, key7, 0, 2);
        key7[2] = 0;
        // The last field, y3, ends the string without a trailing comma.
        s += (short)(protocol.byteToShort(key7)) + "";
     
        
        return s;
    }
    
    /**
     * The buffer must hold at least SizeOf() bytes, since the last short starts at the header size
     * plus 12.
     */
    public void Format(byte[] buffer) throws UnsupportedEncodingException
    {
        int nOffset = 0;
        
        head.Format(buffer, nOffset);
        nOffset = nOffset + head.SizeOf();

        protocol.shortToByte(event_size,buffer, nOffset);
        nOffset = nOffset + 2;
        protocol.shortToByte(x1,buffer, nOffset);
        nOffset = nOffset + 2;
        protocol.shortToByte(y1,buffer, nOffset);
        nOffset = nOffset + 2;
        
        protocol.shortToByte(x2,buffer, nOffset);
        nOffset = nOffset + 2;
        protocol.shortToByte(y2,buffer, nOffset);
        nOffset = nOffset + 2;
        
        protocol.shortToByte(x3,buffer, nOffset);
        nOffset = nOffset + 2;
        protocol.shortToByte(y3,buffer, nOffset);
        
    }
    
}
