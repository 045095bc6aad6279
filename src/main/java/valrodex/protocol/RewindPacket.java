/*
 * Builds and prints a rewind control message that has no payload, so SizeOf, Format and Printf all
 * hand straight off to the shared NetHeader.
 */
package valrodex.protocol;

/**
 * 快退控制协议
 */
public class RewindPacket
{
    /**
     * 公共包头
     */
    public NetHeader head = new NetHeader((short) 0,
            (short) 519);
    
    public RewindPacket(){
    	
    }
        
    public int SizeOf()
    {
        return head.SizeOf();
    }
    
    public String Printf(byte[] src)
    {
        String s = "";
        
        s = head.Printf(src);
        
        return s;
    }
    
    public void Format(byte[] buffer)
    {
        int nOffset = 0;
        
        head.Format(buffer, nOffset);
    }
   
}
