/*
 * Defines internal message codes as offsets from 10000 and MsgInner, a small carrier pairing one
 * code (order) with a string payload. Each setter stores one code, and ReadOrder and ReadData give
 * back the code and payload.
 */
package android.app;

public class SensorMsgDef {
	/**
	 * 私有消息定义
	 *
	 */
	public static class  MsgInner{
		/**
		 * The connection and service codes run from 10001 to 10006; TOPTAG is 10100 and MSGTYPE is
		 * 20000.
		 */
		public final static int MSGDEFVAL = 10000;
		/* 内部消息定义 */
		public final static int BUILD_CONN = MSGDEFVAL+1;       // 建立连接
		public final static int CLOSE_CONN = MSGDEFVAL + 2;     // 关闭连接
		public final static int REBUILD_CONN = MSGDEFVAL + 3;   // 重新建立连接
		public final static int EXIT_SERVICE = MSGDEFVAL + 4;   // 退出服务
		public final static int TOGET_TVIP = MSGDEFVAL + 5;     // 获取当前服务的TV IP
		public final static int TOINIT_SERACH = MSGDEFVAL + 6;  // 服务初始化发现
		
		public final static int TOPTAG = MSGDEFVAL + 100;       // 透传标签定义
		
		public final static int MSGTYPE = MSGDEFVAL + 10000;
		
		/**
		 * Starts at 0, which matches no code until a setter runs; data starts as an empty string.
		 */
		private int order = 0;
		private  String data ="";
		public int ReadOrder(){ return order; }
		public void SetData(String d){data=d;}
		public String ReadData(){return data;}
		public void setConnType(){order = BUILD_CONN;}
		public void setReConn(){order = REBUILD_CONN;}
		public void setCloseConn(){order = CLOSE_CONN;}
		public void setExitSerivce(){order = EXIT_SERVICE;}
		public void setToGetTvIP(){order = TOGET_TVIP;}
		public void setInitSearchMod(){order = TOINIT_SERACH;}
	}
	
}
