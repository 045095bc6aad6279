/*
 * Command codes placed in the packet headers. 0x1000 to 0x100E cover keep-alive and the
 * remote-input commands used by the A-prefixed packet classes. 0x2000 to 0x2006 cover media
 * sharing and playback, and 0x3000 to 0x3002 cover login, statistics and business requests. The
 * 0x4xxx values are acknowledgements and replies, such as the play state GetPlayStat parses.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class CmdDef {
  
    
    public static final int  ALIVEPACKET    =  0x1000;         
    /**
     * ALIVEPACKETACK and GETUDPACK share 0x4001, so the code alone does not distinguish them.
     */
    public static final int  ALIVEPACKETACK =  0x4001;         
    public static final int  GETUDP         =  0x0070;  
    public static final int  GETUDPACK      =  0x4001;
    public static final int  KEY            =  0x1001;
    public static final int  MEDIASHARE     =  0x2000;      // 多屏互动
    public static final int  PLAYFILE       =  0x2001;  
    public static final int  STOP            =  0x2002;
    public static final int  SEEK           =  0x2003;        // 快进
    public static final int  EXIT           =  0x2004;        // 退出多屏娱乐
    public static final int  PLAYSTATE     =  0x4002;         // 返回播放状态
    public static final int  PLAYRESUME     =  0x2005;         // 播放流媒体文件
    public static final int  RESPLAYRESUME  =  0x2006;         // 返回播放流媒体文件，同步播放信息到TV端
    
    public static final int  INPUT        =  0x100A;
    public static final int  OPENINPUT     =  0x1009;
    /**
     * ACCHAR is used by both ARCChar and ATVRemotePacket.
     */
    public static final int  ACCHAR        =  0x1003; 
    public static final int  MOUSEEVENT    =  0x1004;
    public static final int  SINGLETOUCH     =  0x1005; 
    public static final int  MULTITOUCH      =  0x1006;
    public static final int  CLOSEINPUT      =  0x100C;
    public static final int  SONSOR       =  0x100B;
    public static final int MOUSEDOWN     =  0x100D;
    public static final int MOUSEUP       =  0x100E;
    public static final int STATISTICS     = 0x3001;     // 统计请求
    public static final int REQBUSINESS    = 0x3002;     // 请求业务
    public static final int LOGIN         = 0x3000;          // 登录请求
    public static final int LOGINACK     =  0x4200;  
    public static final int RESBUSINESS   =  0x4201;     // 下发业务
}
