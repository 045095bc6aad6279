package com.selnolix.multiscreen.mobile.BesTV.data;

import java.io.Serializable;

/**
 * @ingroup 数据层
 * @class Category
 * @brief 定义标签和频道的类
 */

public class Category implements Serializable {

	private static final long serialVersionUID = 3496761886718628879L;

	/**
	 * @var mtype
	 * @brief 是标签还是频道序号 1(标签)或2（频道）
	 * */
	private int mtype = 1;

	/**
	 * @var mcode
	 * @brief 种类编号
	 * */
	private String mcode = null;

	/**
	 * @var mname
	 * @brief 种类名称
	 * */
	private String mname;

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
	 * @brief 背景图片url1
	 * */
	private String mBKimage1;

	/**
	 * @var mBKimage2
	 * @brief 背景图片url2
	 * */
	private String mBKimage2;

	/**
	 * @var mdesc
	 * @brief 种类描述
	 * */
	private String mdesc;

	/**
	 * @var mchild_number
	 * @brief 标签为子标签个数，频道为频道内节目个数
	 * */
	private Integer mchild_number;

	/**
	 * @var mhasChild
	 * @brief 判断是否为叶子节点
	 * */
	private boolean mhasChild;

	/**
	 * @var mdisplay_mode
	 * @brief 叶子节点显示方数
	 * */
	private Integer mdisplay_mode;

	/**
	 * @var mparentcode
	 * @brief 父标签编号
	 * */
	private String mparentcode;

	/**
	 * @var mtemplateCode
	 * @brief 显示模块代码
	 * */
	private String mtemplateCode;

	/**
	 * @var msequence
	 * @brief 类别在上层中的显示顺序
	 * */
	private Integer msequence;

	/**
	 * @var mstatus
	 * @brief 0表示无效
	 * */
	private Integer mstatus;

	/**
	 * @var msite_code
	 * @brief 建议加载用户站点信息
	 * */
	private String msite_code;

	/**
	 * @var mreference_code
	 * @brief 标签编号之对等索引（相当于链接地址，如1004/1004_03），频道编号之间的对应关系
	 * */
	private String mreference_code;

	/**
	 * @var mkind
	 * @brief 标签20种频道30种
	 * */
	private Integer mkind;

	private String mURl;

	/**
	 * @fn public void setCode(String code)
	 * @brief 设置编号
	 * @param[in] code 种类编号
	 */
	public void setCode(String code) {
		mcode = code;
	}

	/**
	 * @fn public String getCode()
	 * @brief 得到编号
	 * @return String 种类编号
	 */
	public String getCode() {
		return mcode;
	}

	/**
	 * @fn public void setParentcode(String parentcode)
	 * @brief 设置父编号
	 * @param[in] parentcode 父种类编号
	 */
	public void setParentcode(String parentcode) {
		mparentcode = parentcode;
	}

	/**
	 * @fn public String getParentcode()
	 * @brief 得到父编号
	 * @return String 父种类编号
	 */
	public String getParentcode() {
		return mparentcode;
	}

	/**
	 * @fn public void setName(String name)
	 * @brief 设置名称
	 * @param[in] name 种类名称
	 */
	public void setName(String name) {
		mname = name;
	}

	/**
	 * @fn public String getName()
	 * @brief 得到名称
	 * @return String 种类名称
	 */
	public String getName() {
		return mname;
	}

	/**
	 * @fn public void setDesc(String desc)
	 * @brief 设置描述
	 * @param[in] desc 种类描述
	 */
	public void setDesc(String desc) {
		mdesc = desc;
	}

	/**
	 * @fn public String getDesc()
	 * @brief 得到描述
	 * @return String 种类描述
	 */
	public String getDesc() {
		return mdesc;
	}

	/**
	 * @fn public void setIcon1(String icon)
	 * @brief 设置图片url1
	 * @param[in] icon 图标
	 */
	public void setIcon1(String icon) {
		micon1 = icon;
	}

	/**
	 * @fn public String getIcon1()
	 * @brief 得到图片url1
	 * @return String 图标
	 */
	public String getIcon1() {
		return micon1;
	}

	/**
	 * @fn public void setIcon2(String icon)
	 * @brief 设置图片url2
	 * @param[in] icon 图标
	 */
	public void setIcon2(String icon) {
		micon2 = icon;
	}

	/**
	 * @fn public String getIcon2()
	 * @brief 得到图片url2
	 * @return String 图标
	 */
	public String getIcon2() {
		return micon2;
	}

	/**
	 * @fn public void setBKimage1(String BKimage)
	 * @brief 设置图像url1
	 * @param[in] BKimage 图像
	 */
	public void setBKimage1(String BKimage) {
		mBKimage1 = BKimage;
	}

	/**
	 * @fn public String getBKimage1()
	 * @brief 得到图像url1
	 * @return String 图像
	 */
	public String getBKimage1() {
		return mBKimage1;
	}

	/**
	 * @fn public void setBKimage2(String BKimage)
	 * @brief 设置图像url2
	 * @param[in] BKimage 图像
	 */
	public void setBKimage2(String BKimage) {
		this.mBKimage2 = BKimage;
	}

	/**
	 * @fn public String getBKimage2()
	 * @brief 得到图像url2
	 * @return String 图像
	 */
	public String getBKimage2() {
		return this.mBKimage2;
	}

	/**
	 * @fn public void setChild_number(Integer child_number)
	 * @brief 标签为子标签个数，频道为频道内节目个数
	 * @param[in] child_number 子节点数
	 */
	public void setChild_number(Integer child_number) {
		this.mchild_number = child_number;
	}

	/**
	 * @fn public Integer getChild_number()
	 * @brief 得到子节点数
	 * @return Integer 子节点数
	 */
	public Integer getChild_number() {
		return this.mchild_number;
	}

	/**
	 * @fn public void setDisplay_mode(Integer display_mode)
	 * @brief 叶子节点显示方数
	 * @param[in] display_mode 显示模块代码
	 */
	public void setDisplay_mode(Integer display_mode) {
		this.mdisplay_mode = display_mode;
	}

	/**
	 * @fn public Integer getDisplay_mode()
	 * @brief 得到显示模块代码
	 * @return Integer 显示模块代码
	 */
	public Integer getDisplay_mode() {
		return this.mdisplay_mode;
	}

	/**
	 * @fn public void setTemplateCode(String templateCode)
	 * @brief 设置显示模块代码
	 * @param[in] templateCode 显示模块代码
	 */
	public void setTemplateCode(String templateCode) {
		this.mtemplateCode = templateCode;
	}

	/**
	 * @fn public String getTemplateCode()
	 * @brief 得到显示模块代码
	 * @return String 显示模块代码
	 */
	public String getTemplateCode() {
		return this.mtemplateCode;
	}

	/**
	 * @fn public void setSequence(Integer sequence)
	 * @brief 类别在上层中的显示顺序
	 * @param[in] sequence 显示顺序
	 */
	public void setSequence(Integer sequence) {
		this.msequence = sequence;
	}

	/**
	 * @fn public Integer getSequence()
	 * @brief 得到显示顺序
	 * @return Integer 显示顺序
	 */
	public Integer getSequence() {
		return this.msequence;
	}

	/**
	 * @fn public void setStatus(Integer status)
	 * @brief 0表示无效，1 表示有效
	 * @param[in] status 0表示无效 1表示有效
	 */
	public void setStatus(Integer status) {
		this.mstatus = status;
	}

	/**
	 * @fn public Integer getStatus()
	 * @brief 得到是否有效
	 * @return Integer 0表示无效 1表示有效
	 */
	public Integer getStatus() {
		return this.mstatus;
	}

	/**
	 * @fn public void setSite_code(String site_code)
	 * @brief 建议加载用户站点信息
	 * @param[in] site_code 站点编号
	 */
	public void setSite_code(String site_code) {
		this.msite_code = site_code;
	}

	/**
	 * @fn public String getSite_code()
	 * @brief 得到站点编号
	 * @return String 站点编号
	 */
	public String getSite_code() {
		return this.msite_code;
	}

	/**
	 * @fn public void setReference_code(String reference_code)
	 * @brief 标签编号之对等索引（相当于链接地址，如1004/1004_03），频道编号之间的对应关系
	 * @param[in] reference_code 对应编号
	 */
	public void setReference_code(String reference_code) {
		this.mreference_code = reference_code;
	}

	/**
	 * @fn public String getReference_code()
	 * @brief 得到对应编号
	 * @return String 对应编号
	 */
	public String getReference_code() {
		return this.mreference_code;
	}

	/**
	 * @fn public void setKind(Integer kind)
	 * @brief 标签20种频道30种
	 * @param[in] kind 种类
	 */
	public void setKind(Integer kind) {
		this.mkind = kind;
	}

	/**
	 * @fn public Integer getKind()
	 * @brief 得到种类
	 * @return Integer 种类
	 */
	public Integer getKind() {
		return this.mkind;
	}

	/**
	 * @fn public void setURl(String URl)
	 * @brief 设置Url
	 * @param[in] URl Url
	 */
	public void setURl(String URl) {
		mURl = URl;
	}

	/**
	 * @fn public String getURl()
	 * @brief 得到Url
	 * @return String Url
	 */
	public String getURl() {
		return mURl;
	}

	/**
	 * @fn public void setType(int type)
	 * @brief 是标签还是频道序号 1(标签)或2（频道）
	 * @param[in] type 是标签1 还是 频道2
	 */
	public void setType(int type) {
		mtype = type;
	}

	/**
	 * @fn public int getType()
	 * @brief 得到类型
	 * @return int 标签1 或者 频道2
	 */
	public int getType() {
		return mtype;
	}

	/**
	 * Throws NumberFormatException when the text is null, empty or not an integer; mtype is left
	 * unchanged in that case.
	 */
	public void setType(String attributeValue) {
		this.mtype = Integer.parseInt(attributeValue);
	}

	/**
	 * Throws NumberFormatException when the text is null, empty or not an integer. "12" stores 12,
	 * and the Integer field is never set to null here.
	 */
	public void setChild_number(String attributeValue) {
		this.mchild_number = Integer.parseInt(attributeValue);
	}

}
