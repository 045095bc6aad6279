/*
 * Shared base for the packets. Subclasses serialize with format, report their byte length with
 * sizeOf and render a buffer as text with printf. The static helpers convert ints and shorts to
 * and from bytes, and their byte order depends on the static endian flag, which every constructor
 * resets through GetPlatformEndian.
 */
package com.selnolix.multiscreen.mobile.protocol;

public abstract class BaseProtocol {

	public BaseProtocol() {
		GetPlatformEndian();
	}

	private void GetPlatformEndian(){
		byte[] bs = {1, 0, 0, 0}; 
		// The loop shifts each byte in from the right end, so {1,0,0,0} yields 0x01000000, not 1.
		// endian therefore always ends up false, and every helper takes its big-endian branch.
		int b = 0x00;                      
		for(int i = 0; i<4;i++) {  
			b <<= 8; 
			b |= (bs[i] & 0xFF);   
		} 

			if(b == 0x01){    
				endian = true;}
		else {   
			endian = false;  
			}
	}

	    /**
	     * Writing, the serialization of data 写入，进行数据序列化
	     * 
	     * @param buffer
	     *            The byte buffer for exchanging data 交换数据的字节缓冲区
	     */
		public abstract void format(byte[] buffer);


	    /**
	     * Renders the packet held in the buffer as text 将缓冲区中的数据包转换为文本
	     * 
	     * @param src
	     *            The byte buffer for exchanging data 交换数据的字节缓冲区
	     */
		public abstract  String printf( byte[] src );

		public abstract int sizeOf();;

	
	
	public static boolean tag = true;
	public static void intToByte(int i, byte[] bt, int pos) { 
		// With endian false the most significant byte goes to pos. For example, 0x12345678 writes
		// 12 34 56 78 at pos..pos+3, so the array needs four bytes from pos.
		if(endian == true){
		bt[pos+0] = (byte)(i); 

		bt[pos+1] = (byte)((0xFF00 & i) >> 8); 

		bt[pos+2] = (byte)((0xFF0000 & i) >> 16); 

		bt[pos+3] = (byte)((0xFF000000 & i) >> 24);     
		}
		else{
			bt[pos+3] = (byte)(i); 

			bt[pos+2] = (byte)((0xFF00 & i) >> 8); 

			bt[pos+1] = (byte)((0xFF0000 & i) >> 16); 

			bt[pos+0] = (byte)((0xFF000000 & i) >> 24);     

		}
	} 
	/**
	 * Reads exactly b[0..3]. Each byte is masked with 0xff so negative bytes don't sign-extend
	 * into the higher ones.
	 */
	public static int byteToInt(byte[] b) { 
		int s0, s1, s2, s3;
		if(endian == false)
		{
			 s0 = (int) (b[3] & 0xff);
			 s1 = (int) (b[2] & 0xff);
			 s2 = (int) (b[1] & 0xff);
			 s3 = (int) (b[0] & 0xff);
		}
		else
		{
			 s0 = (int) (b[0] & 0xff);
			 s1 = (int) (b[1] & 0xff);
			 s2 = (int) (b[2] & 0xff);
			 s3 = (int) (b[3] & 0xff);
		}
		s3 <<= 24;
		s2 <<= 16;
		s1 <<= 8;
		int a = s3 | s2 | s1 | s0;
		return a;

	} 


		public static void shortToByte(short s, byte[] bt, int pos){
			if(endian == true){
				bt[pos+1] = (byte)(s>>8);
				bt[pos+0] = (byte)(s>>0);
			}
			else {
				bt[pos+0] = (byte)(s>>8);
				bt[pos+1] = (byte)(s>>0);
			
			}
			
			} 
		public static short byteToShort(byte[] b) { 
				        
		short s1, s2;
				if(endian == true)
				{
					 s1 = (short) (b[0] & 0xff);
					 s2 = (short) (b[1] & 0xff);
				}
				else
				{
					 s1 = (short) (b[1] & 0xff);
					 s2 = (short) (b[0] & 0xff);
				}
				s2 <<= 8;

				short a = (short) (s1 | s2);
				return a;
			} 
		private static boolean endian = false;
		// Device type. Different devices send and receive different message
		// types
		// 设备类型。不同的设备发送和接收的消息类型不一样
		public short packetType = 0;
		 public short devType = BaseProtocol.OT_TYPE;

	    public static final short TV_TYPE = 100;
	    public static final short PC_TYPE = 200;
	    public static final short MB_TYPE = 300;
	    public static final short OT_TYPE = 300;
};
