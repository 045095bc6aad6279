/*
 * Serializes a statistics message whose payload is two 2-byte shorts after the common header, and
 * the header's first argument matches that 4-byte payload. Format writes mflag and then typecode.
 * Printf reads the two shorts back in wire order, so the first value it prints is mflag.
 */
package valrodex.protocol;

public class Statistics {
	/**
     * 公共包头
     */
    public NetHeader head = new NetHeader((short) 4,
            (short) 12289);
    
	//参数
    public short typecode = 0;
	public short mflag ;
	private BaseProtocol protocol;
	public Statistics(){
		protocol = BaseProtocol.getBaseProtocolHandle();
	}

    public void SetData( short _key1, short flag )
    {
        typecode  = _key1;
        mflag = flag;
    }

    public int SizeOf()
    {
        int nLength = 0;
        
        nLength = head.SizeOf();
        
        // Four bytes cover the two shorts written by Format.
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
        
        /* 获取参数 */
        byte[] key1 = new byte[3];
        System.arraycopy(src, nOffset, key1, 0, 2);
        nOffset = nOffset + 2;
        key1[2] = 0;
        s += Short.toString(Protocol.byteToShort(key1)) + ",";
        byte[] key2 = new byte[3];
        System.arraycopy(src, nOffset, key2, 0, 2);
        key2[2] = 0;
        s += Short.toString(Protocol.byteToShort(key2)) + " ";
        
        return s;
    }
    
    public void Format(byte[] buffer)
    {
        int nOffset = 0;
        
        /* 包头 */
        head.Format(buffer, nOffset);
        nOffset = nOffset + head.SizeOf();
        
        /* 参数*/
        Protocol.shortToByte(mflag, buffer, nOffset);
        nOffset = nOffset + 2;
        Protocol.shortToByte(typecode, buffer, nOffset);
      
    }
}
