/*
 * Carries one 4-byte integer, keycode, after the common header. SetData stores it, and SizeOf adds
 * 4 bytes to the header size. Format writes the header and then the integer, and Printf decodes
 * the same layout back into a comma-terminated string.
 */
package valrodex.protocol;

import dorviro.log.Logger;

public class UninstallChannel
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
            (short) -32255);
    /**
     * Written as 4 bytes directly after the header. It stays 0 unless SetData is called before
     * Format.
     */
    public int keycode = 0;
    
    public UninstallChannel(){
    	protocol = BaseProtocol.getBaseProtocolHandle();
    }
    
    public void SetData(int _key)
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
        /* 包头 */
        s = head.Printf(src);
        nOffset = nOffset + head.SizeOf();
        byte[] key1 = new byte[5];
        
        /* 参数*/
        System.arraycopy(src, nOffset, key1, 0, 4);
        // Zero pad byte after the four copied bytes; the integer is read from the first four only.
        key1[4] = 0;
        s += Integer.toString(protocol.byteToInt(key1)) + ",";
        return s;
    }
    
    public void Format(byte[] buffer)
    {
        int nOffset = 0;
        
        /* 包头 */
        head.Format(buffer, nOffset);
        nOffset = nOffset + head.SizeOf();
        
        /* 参数*/
        protocol.intToByte(keycode, buffer, nOffset);
    }
}
