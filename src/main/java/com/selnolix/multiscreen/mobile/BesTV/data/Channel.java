package com.selnolix.multiscreen.mobile.BesTV.data;

/**
 * @ingroup 数据层
 * @class Channel
 * @brief 定义频道信息的类
 */
public class Channel {

	/**
	 * @var mtype
	 * @brief 为节目类型，1：表示实况频道，2：时移频道，程序默认为实况
	 * */
	private Integer mtype = 1;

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
	 * @var micon1
	 * @brief 图片1
	 * */
	private String micon1;

	/**
	 * @var micon2
	 * @brief 图片2
	 * */
	private String micon2;

	/**
	 * @var mBKimage1
	 * @brief 背景图片1
	 * */
	private String mBKimage1;

	/**
	 * @var mBKimage2
	 * @brief 背景图片2
	 * */
	private String mBKimage2;

	/**
	 * @var mtimeShiftDuration
	 * @brief 当前实况或时移频道的时移时长
	 * */
	private Integer mtimeShiftDuration = 0;

	/**
	 * @fn public void setCode(String code)
	 * @brief 设置编号
	 * @param[in] code 种类编号
	 */
	public void setCode(String code) {
		this.mcode = code;
	}

	/**
	 * @fn public String getCode()
	 * @brief 得到编号
	 * @return String 种类编号
	 */
	public String getCode() {
		return this.mcode;
	}

	/**
	 * @fn public void setName(String name)
	 * @brief 设置名称
	 * @param[in] name 种类名称
	 */
	public void setName(String name) {
		this.mname = name;
	}

	/**
	 * @fn public String getName()
	 * @brief 得到名称
	 * @return String 种类名称
	 */
	public String getName() {
		return this.mname;
	}

	/**
	 * @fn public void setType(Integer type)
	 * @brief 为节目类型，1：表示实况频道，2：时移频道，程序默认为实况
	 * @param[in] type 1表示实况频道 2表示时移频道
	 */
	public void setType(Integer type) {
		this.mtype = type;
	}

	/**
	 * @fn public Integer getType()
	 * @brief 得到频道类型
	 * @return Integer 1表示实况频道2表示时移频道
	 */
	public Integer getType() {
		return this.mtype;
	}

	/**
	 * @fn public void setDesc(String desc)
	 * @brief 设置描述
	 * @param[in] desc 描述
	 */
	public void setDesc(String desc) {
		this.mdesc = desc;
	}

	/**
	 * @fn public String getDesc()
	 * @brief 得到描述
	 * @return String 描述
	 */
	public String getDesc() {
		return this.mdesc;
	}

	/**
	 * @fn public void setIcon1(String icon)
	 * @brief 设置图片url1
	 * @param[in] icon 图标
	 */
	public void setIcon1(String icon) {
		this.micon1 = icon;
	}

	/**
	 * @fn public String getIcon1()
	 * @brief 得到图标／图片url1
	 * @return String 图标
	 */
	public String getIcon1() {
		return this.micon1;
	}

	/**
	 * @fn public void setIcon2(String icon)
	 * @brief 设置图片url2
	 * @param[in] icon 图标
	 */
	public void setIcon2(String icon) {
		this.micon2 = icon;
	}

	/**
	 * @fn public String getIcon2()
	 * @brief 得到图标／图片url2
	 * @return String 图标
	 */
	public String getIcon2() {
		return this.micon2;
	}

	/**
	 * @fn public void setBKimage1(String BKimage)
	 * @brief 图像url1
	 * @param[in] BKimage 图像
	 */
	public void setBKimage1(String BKimage) {
		this.mBKimage1 = BKimage;
	}

	/**
	 * @fn public String getBKimage1()
	 * @brief 得到图像1
	 * @return String 图像1
	 */
	public String getBKimage1() {
		return this.mBKimage1;
	}

	/**
	 * @fn public void setBKimage2(String BKimage)
	 * @brief 图像url2
	 * @param[in] BKimage 图像
	 */
	public void setBKimage2(String BKimage) {
		this.mBKimage2 = BKimage;
	}

	/**
	 * @fn public String getBKimage2()
	 * @brief 得到图像2
	 * @return String 图像2
	 */
	public String getBKimage2() {
		return this.mBKimage2;
	}

	/**
	 * @fn public void setTimeShiftDuration(Integer timeShiftDuration)
	 * @brief 当前实况或时移频道的时移时长
	 * @param[in] timeShiftDuration 时移时长
	 */
	public void setTimeShiftDuration(Integer timeShiftDuration) {
		this.mtimeShiftDuration = timeShiftDuration;
	}

	/**
	 * @fn public Integer getTimeShiftDuration()
	 * @brief 得到时移时长
	 * @return Integer 时移时长
	 */
	public Integer getTimeShiftDuration() {
		return this.mtimeShiftDuration;
	}
}
