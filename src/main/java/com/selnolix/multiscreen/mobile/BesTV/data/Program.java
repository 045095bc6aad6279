package com.selnolix.multiscreen.mobile.BesTV.data;

import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ingroup 数据层
 * @class Program
 * @brief 定义Program信息的类
 */
public class Program implements Serializable {
	
	private static final long serialVersionUID = -2801363344374403059L;

	/**
	 * @var mtype
	 * @brief 类型
	 * */
	private Integer mtype;

	/**
	 * @var mcode
	 * @brief 种类编号
	 * */
	private String mcode;

	/**
	 * @var mname
	 * @brief 种类名称
	 * */
	private String mname;

	/**
	 * @var mdesc
	 * @brief 种类描述
	 * */
	private String mdesc;

	/**
	 * @var msmallImage1
	 * @brief 小图片url1
	 * */
	private String msmallImage1;

	/**
	 * @var msmallImage2
	 * @brief 小图片url2
	 * */
	private String msmallImage2;

	/**
	 * @var mbigImage1
	 * @brief 大图片url1
	 * */
	private String mbigImage1;

	/**
	 * @var mbigImage2
	 * @brief 大图片url2
	 * */
	private String mbigImage2;

	/**
	 * @var mparentcode
	 * @brief 父编号
	 * */
	private String mparentcode;

	/**
	 * @var mepisodeNum
	 * @brief 集数
	 * */
	private Integer mepisodeNum = 1;

	/**
	 * @var mactor
	 * @brief 演员
	 * */
	private String mactor;

	/**
	 * @var mdirector
	 * @brief 导演
	 * */
	private String mdirector;

	/**
	 * @var mregion
	 * @brief 地区
	 * */
	private String mregion;

	/**
	 * @var mlanguage
	 * @brief 语言
	 * */
	private String mlanguage;

	/**
	 * @var mprogramType
	 * @brief 节目类别
	 * */
	private String mprogramType;

	/**
	 * @var mkeywords
	 * @brief 搜索关键词
	 * */
	private String mkeywords;

	/**
	 * @var mratingLevel
	 * @brief 分级
	 * */
	private String mratingLevel;

	/**
	 * @var mstatus
	 * @brief 状态
	 * */
	private String mstatus = "1";

	/**
	 * @var msubtitleType
	 * @brief 字幕类型
	 * */
	private Integer msubtitleType;

	/**
	 * @var msubtitleURL
	 * @brief 字幕URL
	 * */
	private String msubtitleURL;

	/**
	 * @var mlength
	 * @brief 时长
	 * */
	private Integer mlength;

	/**
	 * The list is stored and returned by reference, so changes a caller makes are visible through
	 * this program.
	 */
	private ArrayList<VideoClip> mVideoClip;
	/**
	 * @fn void setCode(String code)
	 * @brief 设置编号
	 * @param[in] code 种类编号
	 */
	public void setCode(String code) {
		this.mcode = code;
	}

	/**
	 * @fn String getCode()
	 * @brief 得到编号
	 * @return String 种类编号
	 */
	public String getCode() {
		return this.mcode;
	}

	/**
	 * @fn void setName(String name)
	 * @brief 设置名称
	 * @param[in] name 种类名称
	 */
	public void setName(String name) {
		this.mname = name;
	}

	/**
	 * @fn String getName()
	 * @brief 得到名称
	 * @return String 种类名称
	 */
	public String getName() {
		return this.mname;
	}

	/**
	 * @fn void setType(Integer type)
	 * @brief 为节目类型，1：表示点播频道，2：直播频道，3：短视频
	 * @param[in] type 1表示点播频道 2表示直播频道 3表示短视频
	 */
	public void setType(Integer type) {
		this.mtype = type;
	}

	/**
	 * @fn Integer getType()
	 * @brief 得到频道类型
	 * @return Integer 1表示点播频道2表示直播频道 3表示短视频
	 */
	public Integer getType() {
		return this.mtype;
	}

	/**
	 * @fn void setEpisodeNum(Integer episodeNum)
	 * @brief 设置节目集数
	 * @param[in] episodeNum 节目集数
	 */
	public void setEpisodeNum(Integer episodeNum) {
		this.mepisodeNum = episodeNum;
	}

	/**
	 * @fn Integer getEpisodeNum()
	 * @brief 得到节目集数
	 * @return Integer 节目集数
	 */
	public Integer getEpisodeNum() {
		return this.mepisodeNum;
	}

	/**
	 * @fn void setActor(String actor)
	 * @brief 设置演员
	 * @param[in] actor 演员信息
	 */
	public void setActor(String actor) {
		this.mactor = actor;
	}

	/**
	 * @fn String getActor()
	 * @brief 得到演员信息
	 * @return String 演员信息
	 */
	public String getActor() {
		return this.mactor;
	}

	/**
	 * @fn void setDirector(String director)
	 * @brief 设置导演
	 * @param[in] director 导演信息
	 */
	public void setDirector(String director) {
		this.mdirector = director;
	}

	/**
	 * @fn String getDirector()
	 * @brief 得到导演信息
	 * @return String 导演信息
	 */
	public String getDirector() {
		return this.mdirector;
	}

	/**
	 * @fn void setRegion(String region)
	 * @brief 设置地区信息
	 * @param[in] region 地区信息
	 */
	public void setRegion(String region) {
		this.mregion = region;
	}

	/**
	 * @fn String getRegion()
	 * @brief 得到地区信息
	 * @return String 地区信息
	 */
	public String getRegion() {
		return this.mregion;
	}

	/**
	 * @fn void setLanguage(String language)
	 * @brief 设置语言信息
	 * @param[in] language 语言信息
	 */
	public void setLanguage(String language) {
		this.mlanguage = language;
	}

	/**
	 * @fn String getLanguage()
	 * @brief 得到语言信息
	 * @return String 语言信息
	 */
	public String getLanguage() {
		return this.mlanguage;
	}

	/**
	 * @fn void setProgramType(String programType)
	 * @brief 设置节目类别
	 * @param[in] programType 节目类别
	 */
	public void setProgramType(String programType) {
		this.mprogramType = programType;
	}

	/**
	 * @fn String getProgramType()
	 * @brief 得到节目类别
	 * @return String 节目类别
	 */
	public String getProgramType() {
		return this.mprogramType;
	}

	/**
	 * @fn void setKeywords(String keywords)
	 * @brief 设置关键字
	 * @param[in] keywords 关键字
	 */
	public void setKeywords(String keywords) {
		this.mkeywords = keywords;
	}

	/**
	 * @fn String getKeywords()
	 * @brief 得到关键字
	 * @return String 关键字
	 */
	public String getKeywords() {
		return this.mkeywords;
	}

	/**
	 * @fn void setRatingLevel(String ratingLevel)
	 * @brief 设置分级
	 * @param[in] ratingLevel 分级信息
	 */
	public void setRatingLevel(String ratingLevel) {
		this.mratingLevel = ratingLevel;
	}

	/**
	 * @fn float getRatingLevel()
	 * @brief 得到分级信息（原值的一半）
	 * @return float 分级信息
	 */
	public float getRatingLevel() {
		return Float.valueOf(mratingLevel) / 2.0f;
	}

	/**
	 * @fn void setDesc(String desc)
	 * @brief 设置描述
	 * @param[in] desc 描述信息
	 */
	public void setDesc(String desc) {
		this.mdesc = desc;
	}

	/**
	 * @fn String getDesc()
	 * @brief 获取描述
	 * @return String 描述信息
	 */
	public String getDesc() {
		return this.mdesc;
	}

	/**
	 * @fn void setStatus(String status)
	 * @brief 0:无效，1:有效
	 * @param[in] status 0表示无效 1表示有效
	 */
	public void setStatus(String status) {
		this.mstatus = status;
	}

	/**
	 * @fn String getStatus()
	 * @brief 得到是否有效
	 * @return String 0表示无效 1表示有效
	 */
	public String getStatus() {
		return this.mstatus;
	}

	/**
	 * @fn void setLength(Integer length)
	 * @brief 时长
	 * @param[in] length 时长
	 */
	public void setLength(Integer length) {
		this.mlength = length;
	}

	/**
	 * @fn Integer getLength()
	 * @brief 得到时长
	 * @return Integer 时长
	 */
	public Integer getLength() {
		return this.mlength;
	}

	/**
	 * @fn String getDuration()
	 * @brief 得到时长
	 * @return String 时长，格式为 mm:ss
	 */
	public String getDuration() {
		// Unboxes mlength, so this throws NullPointerException if the length was never set. For
		// 125 it gives "02:05"; for 6000 it gives "100:00", because minutes are never wrapped into
		// hours.
		String ret = "";
		long min = this.mlength / 60;
		long sec = this.mlength % 60;

		// Pads to two digits only when below 10.
		if (min < 10l)
			ret = "0" + Long.toString(min);
		else
			ret = "" + Long.toString(min);

		if (sec < 10l)
			ret = ret + ":" + "0" + Long.toString(sec);
		else
			ret = ret + ":" + Long.toString(sec);

		return ret;
	}

	/**
	 * @fn void setSmallImage1(String smallImage)
	 * @brief 小图片url1
	 * @param[in] smallImage 小图片url1
	 */
	public void setSmallImage1(String smallImage) {
		this.msmallImage1 = smallImage;
	}

	/**
	 * @fn String getSmallImage1()
	 * @brief 得到小图片url1
	 * @return String　小图片url1
	 */
	public String getSmallImage1() {
		return this.msmallImage1;
	}

	/**
	 * @fn void setSmallImage2(String smallImage)
	 * @brief 小图片url2
	 * @param[in] smallImage 小图片url2
	 */
	public void setSmallImage2(String smallImage) {
		this.msmallImage2 = smallImage;
	}

	/**
	 * @fn String getSmallImage2()
	 * @brief 得到小图片url2
	 * @return String　小图片url2
	 */
	public String getSmallImage2() {
		return this.msmallImage2;
	}

	/**
	 * @fn void setSubtitleType(Integer subtitleType)
	 * @brief 字幕类型 1：EBU 字幕 DLU file（文件形式下载），2：SRT 字幕 DLU file，3： SCU 字幕
	 *        串的形式
	 * @param[in] subtitleType 字幕类型
	 */
	public void setSubtitleType(Integer subtitleType) {
		this.msubtitleType = subtitleType;
	}

	/**
	 * @fn Integer getSubtitleType()
	 * @brief 得到字幕类型字幕类型 1：EBU 字幕 DLU file（文件形式下载），2：SRT 字幕 DLU file，3：
	 *        SCU 字幕 串的形式
	 * @return Integer 字幕类型
	 */
	public Integer getSubtitleType() {
		return this.msubtitleType;
	}

	/**
	 * @fn void setBigImage1(String bigImage)
	 * @brief 大图片url1
	 * @param[in] bigImage 大图片url1
	 */
	public void setBigImage1(String bigImage) {
		this.mbigImage1 = bigImage;
	}

	/**
	 * @fn String getBigImage1()
	 * @brief 得到大图片url1
	 * @return String 大图片url1
	 */
	public String getBigImage1() {
		return this.mbigImage1;
	}

	/**
	 * @fn void setBigImage2(String bigImage)
	 * @brief 大图片url2
	 * @param[in] bigImage 大图片url2
	 */
	public void setBigImage2(String bigImage) {
		this.mbigImage2 = bigImage;
	}

	/**
	 * @fn String getBigImage2()
	 * @brief 得到大图片url2
	 * @return String 大图片url2
	 */
	public String getBigImage2() {
		return this.mbigImage2;
	}

	/**
	 * Null or empty text leaves the current value in place. The SDK condition does not change the
	 * outcome, because a non-empty length is already required before it. Non-numeric text still
	 * throws NumberFormatException.
	 */
	public void setLength(String attributeValue) {
		if (null != attributeValue && 0 != attributeValue.length()
				&& (Integer.valueOf(Build.VERSION.SDK).intValue() <= 8 || 0 != attributeValue.length()))
			this.mlength = Integer.parseInt(attributeValue);
	}

	/**
	 * Same guard as setLength: null or empty text keeps the current type, and non-numeric text
	 * throws NumberFormatException.
	 */
	public void setType(String attributeValue) {
		if (null != attributeValue && 0 != attributeValue.length()
				&& (Integer.valueOf(Build.VERSION.SDK).intValue() <= 8 || 0 != attributeValue.length()))
			this.mtype = Integer.parseInt(attributeValue);
	}

	/**
	 * Same guard as setLength: null or empty text keeps the default of 1, and non-numeric text
	 * throws NumberFormatException.
	 */
	public void setEpisodeNum(String attributeValue) {
		if (null != attributeValue && 0 != attributeValue.length()
				&& (Integer.valueOf(Build.VERSION.SDK).intValue() <= 8 || 0 != attributeValue.length()))
			this.mepisodeNum = Integer.parseInt(attributeValue);
	}

	public void setVideoClip(ArrayList<VideoClip> videoClip) {
		mVideoClip = videoClip;
	}

	public ArrayList<VideoClip> getVideoClip() {
		return mVideoClip;
	}

	/**
	 * @fn void setParentcode(String parentcode)
	 * @brief 设置父节点编号
	 * @param[in] parentcode 父节点编号
	 */
	public void setParentcode(String parentcode) {
		this.mparentcode = parentcode;
	}

	/**
	 * @fn String getParentcode()
	 * @brief 得到父节点编号
	 * @return String 父节点编号
	 */
	public String getParentcode() {
		return this.mparentcode;
	}
}
