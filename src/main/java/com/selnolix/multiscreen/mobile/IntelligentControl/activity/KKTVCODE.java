package com.selnolix.multiscreen.mobile.IntelligentControl.activity;

/**
 * Key codes sent for each remote button. ok and xinhaoxianzhe share the value 28, so they cannot
 * be told apart by code.
 */
public class KKTVCODE {
	
	public static final int liyin = 55 ;// liyin
	public static final int d3 = 54 ; //3D
	public static final int yingyunshangdian = 57 ;//yingyunshangdian
	public static final int zimoxianzhe = 56; //zimoxianzhe
	
	public static final int shixuntongbu = 64; //shixuntongbu    
	public static final int anquanweishi = 65; //anquanweishi  
	public static final int selunjishu = 66 ; //selunjishu
	
	public static final int huikan = 14; //huikan
	public static final int shengyinmoshi = 13 ; //shengyinmoshi
	
	public static final int caidan = 21 ; //caidan
	public static final int ok =  28 ;//querenanjian
	
	public static final int pingxianmoshi = 30 ; //pingxianmoshi
	public static final int tuxiangmoshi = 29 ; //tuxiangmoshi
	
	public static final int liebiao = 42 ; //liebiao
	
	public static final int pagedown = 36 ; //xiayiye
	public static final int pageup = 39 ; //shangyiye
	
	public static final int xinxi  = 10; //xinxi
	
	/**
	 * fanhui is the only code above the arrow range.
	 */
	public static final int fanhui  = 158; //fanhui
	
	public static final int jinyin = 20 ; //jinyin
	public static final int jiemoadd = 17; //jiemomoshi_add
	public static final int jiemosub = 16; //jiemomoshi_sub
	
	public static final int yinliangadd  = 19; //yinliang_add
	public static final int yinliangsub  = 18; //yinliang_sub
	
	public static final int tuxiangjingzhi  = 25; //tuxiangjingzhi
	public static final int guangbo  = 24; //guangbo
	
	public static final int banyinxianzhe  = 23; //banyinxianzhe
	
	public static final int xinhaoxianzhe  = 28; //xinhaoxianzhe
	
	public static final int yellow  = 31; //yellow
	public static final int blue  = 12; //blue
	public static final int red  = 26; //red
	public static final int green  = 22; //green
	
	public static final int hdmi = 49; //hdmi
	public static final int tv = 50 ; //tv
	
	public static final int av = 51; //av
	public static final int ypbpr = 52 ; //ypbpr
	
	
	public static final int jiemozhinan =  34; //jiemozhinan
	/**
	 * Arrow codes sit apart from the other button codes, in the 103-108 range.
	 */
	public static final int left =  105; //left
	public static final int right =  106; //right
	public static final int up  = 103; //up
	public static final int down =  108; //down
	
	public static final int xiai =  37; //xiai
}
