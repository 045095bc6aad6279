/*
 * Builds a stop control message with no payload, so its size, encoding and printed form all come
 * from the shared NetHeader alone.
 */
package valrodex.protocol;

public class Stop
{
    /**
     * 公共包头
     */
    public NetHeader head = new NetHeader((short) 0,
            (short) 8194);
    
    public Stop()
    {
    	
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
