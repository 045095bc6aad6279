/*
 * Holds the four-byte header the packet classes start with: data_len as a short at offset 0,
 * counting payload bytes after the header, and data_type at offset 2. Format writes it and ReadIn
 * parses it, both in BaseProtocol's byte order.
 */
package valrodex.protocol;

import dorviro.log.Logger;

public class NetHeader {
    public short data_len;
    public short data_type;
    private BaseProtocol protocol = null;
    /** log **/
    private static final Logger logger = Logger.getLogger();

    public NetHeader( short p_len, short p_type)  {
        protocol = BaseProtocol.getBaseProtocolHandle();
        this.data_len = p_len;
        this.data_type = p_type;
    }
    public void Format( byte [] buffer, int pos ) {
        protocol.shortToByte(this.data_len, buffer, pos + 0);
        protocol.shortToByte(this.data_type, buffer, pos + 2);
    }
    public static int SizeOf() {
        return 4;
    }

    /**
     * Read the byte buffer(src) to NetHeader struct.
     */
    public void  ReadIn( final byte [] src,int pos)   {
        byte [] t = new byte[5];
        System.arraycopy(src, pos + 0, t, 0, 2);
        t[2] = 0;
        this.data_len = protocol.byteToShort(t);
        System.arraycopy(src, pos + 2, t, 0, 2);
        t[2] = 0;
        this.data_type = protocol.byteToShort(t);
    }

  /**
   * Reads from offset 0 of src whatever position ReadIn used, and yields both fields as signed
   * shorts each followed by a comma, e.g. "4,112," for type 0x0070.
   */
  public String Printf(byte [] src){
	  String s = null,s1 = null,s2 = null;
	  byte [] t = new byte[5];
	  System.arraycopy(src, 0, t, 0, 2);
 	  t[2] = 0;
	  s1 = new String( Short.toString(protocol.byteToShort(t))+",");
	  System.arraycopy(src, 2, t, 0, 2);
	  t[2] = 0;
	  s2 = new String( Short.toString(protocol.byteToShort(t))+",");
	  s = s1 + s2;
	  return s; 
  }
}
