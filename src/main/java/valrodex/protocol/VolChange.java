/*
 * Encodes a message whose payload is a single byte after the common header, which matches the
 * header's first argument of 1. SetData sets that byte, Format stores it at the header's end, and
 * Printf reads it back.
 */
package valrodex.protocol;

public class VolChange
{
    /**
     * 公共包头
     */
    public NetHeader head = new NetHeader((short) 1,
            (short) 516);
    public byte key = 0;
    
    public  VolChange()
    {
    	
    }
    
        public void SetData(byte _key)
        {
      
            key = _key;
        }
    
    
    public static int SizeOf()
    {
        int nLength = 0;
        
        nLength = NetHeader.SizeOf();
        
        nLength = nLength + 1;
        
        return nLength;
    }
    
    public String Printf(byte[] src)
    {
        String s = "";
        int nOffset = 0;
        /* 包头 */
        s = head.Printf(src);
        nOffset = nOffset + NetHeader.SizeOf();
        
        byte[] key1 = new byte[5];
        
        /* 参数*/
        System.arraycopy(src, nOffset, key1, 0, 1);
        key1[1] = 0;
        // Casting the byte to short keeps its sign, so a wire byte of 0xFF prints as -1, not 255.
        s += (short)key1[0] + ",";
        
        
        return s;
    }
    
    public void Format(byte[] buffer)
    {
        int nOffset = 0;
        
        /* 包头 */
        head.Format(buffer, nOffset);
        nOffset = nOffset + NetHeader.SizeOf();
        
        /* 参数*/
        buffer[nOffset] = key;
    }
    

}
