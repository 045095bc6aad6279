/*
 * Static send helpers. One passes an order message to a SensorDataHelper; the others pack a
 * remote-key value or a mouse event into fixed-size protocol bytes and hand them straight to the
 * service's TCP sender.
 */
package android.app;

import valrodex.protocol.AMouseEvent;
import valrodex.protocol.ATVRemotePacket;
import valrodex.protocol.Protocol;

import dorviro.log.CLog;

public class SensorDataSR {
    private static final String LOG_TAG = "SensorDataSR";
    public static void ToSendInnerData(SensorDataHelper dataHandle, SensorMsgDef.MsgInner msg) {
    	CLog.vLog(LOG_TAG, "ToSendData");
        if(dataHandle != null) {   
        	dataHandle.SendDataToService(msg);
        }  
    }
    public static void ToSendData(SensorDataHelper dataHandle, int data) {    	
    	CLog.vLog(LOG_TAG, "ToSendData intger: " + data);
    	ATVRemotePacket packet = new ATVRemotePacket();
    	// Only the low 16 bits survive the cast, so 70000 becomes 4464.
    	packet.SetData((short)data);
    	byte packetData[] = new byte[ATVRemotePacket.SizeOf()];
    	packet.Format(packetData);
        if(dataHandle != null) {
        	// The helper argument only gates the call; the bytes go through the static
        	// SensorDataHelper.myService, which is set once a bind connects.
        	SensorDataHelper.myService.toDirectSend(packetData);
        }
    }
    public static void toDirectSend(SensorDataHelper dataHandle, byte[] data) {
        if(dataHandle != null) {            
        	SensorDataHelper.myService.toDirectSend(data);
        }
    }
    public static void ToSendMouseAction(SensorDataHelper dataHandle, int type, int res) {
    	CLog.vLog(LOG_TAG, "ToSendMouseAction: " + type + " " + res);
    	AMouseEvent packet = new AMouseEvent();
    	// type keeps its low 8 bits and res its low 16, while x and y are fixed at 0.
    	packet.SetData((byte)type, (short)0, (short)0, (short)res);// x,y
    	byte packetData[] = new byte[AMouseEvent.SizeOf()];
    	packet.Format(packetData);
    	CLog.vLog(LOG_TAG, "ToSendMouseAction: " + Protocol.Printf(packetData));
        if(dataHandle != null) {  
        	SensorDataHelper.myService.toDirectSend(packetData);
        }
    }
}
