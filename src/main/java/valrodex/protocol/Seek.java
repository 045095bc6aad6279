/*
 * Encodes and decodes a message carrying one 4-byte integer after the common header. SetData
 * stores the value, Format writes the header and then the integer at the header's end, and Printf
 * reads the same layout back into a comma-terminated string.
 */
package valrodex.protocol;

import dorviro.log.Logger;

public class Seek
{    
    /**
     * 日志对象
     */
    private static final Logger logger = Logger.getLogger();
    
    /** 基础协议处理类 */
    private BaseProtocol protocol = null;
    
    /**
     * 公共包头
     */
    public NetHeader head = new NetHeader((short) 4,
            (short) 8195);

	//参数
    public int keycode = 0;

    public Seek()
    {
    	protocol = BaseProtocol.getBaseProtocolHandle();
    }
    
    public void SetData( int _key )
    {
        keycode = _key;
    }
    
    public int SizeOf()
    {
        int nLength = 0;
        
        nLength = head.SizeOf();
        
        nLength = nLength + 4;
        
        return nLength;
    }
    
    public String Printf(byte[] src)
    {
        String s = "";
        int nOffset = 0;
        
        s = head.Printf(src);
        byte[] key1 = new byte[5];
        // The integer starts right after the header, at the offset Format writes to. Copying it
        // into a 5-byte buffer leaves a zero fifth byte for byteToInt.
        nOffset = nOffset + head.SizeOf();
        System.arraycopy(src, nOffset, key1, 0, 4);
        key1[4] = 0;
        s += Integer.toString(protocol.byteToInt(key1)) + ",";
          s = new String(s);
                            
        return s;
    }
    
    public void Format(byte[] buffer)
    {
        int nOffset = 0;
        
        head.Format(buffer, nOffset);
        nOffset = nOffset + head.SizeOf();
        
        /* 参数 */
        protocol.intToByte(keycode, buffer, nOffset);   
    }
}
