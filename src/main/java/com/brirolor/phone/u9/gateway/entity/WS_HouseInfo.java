/*
 * Maps one SOAP house record into private fields: contact details, login name and password,
 * community id and name, picture path, invitation key, an enabled flag and two timestamps. The
 * SOAP constructor reads each property by its exact name and turns empty values into null through
 * validateValue. It then parses the two timestamps with one pattern and the flag as a boolean. The
 * no-argument constructor and setters serve instances built by hand.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * 房屋信息实体类
 * 
 * 
 */
public class WS_HouseInfo implements Serializable {
	private static final long serialVersionUID = -1717174202973086147L;
	/**
	 * 房屋编号
	 */
	private String houseID;
	/**
	 * 房屋名称
	 */
	private String houseName;
	/**
	 * 电话
	 */
	private String housePhone;
	/**
	 * 移动电话
	 */
	private String houseMobile;
	/**
	 * 邮箱
	 */
	private String houseMail;
	/**
	 * QQ
	 */
	private String houseQQ;
	/**
	 * 地址
	 */
	private String houseAddress;
	/**
	 * 登录名称
	 */
	private String houseLoginName;
	/**
	 * 登录密码
	 */
	private String houseLoginPwd;
	/**
	 * 小区编号
	 */
	private String houseCommunityID;
	/**
	 *配置时间
	 */
	private Date houseConfigTime;
	/**
	 * 所属小区名称
	 */
	private String houseCommunityName;
	/**
	 * 修改时间
	 */
	private Date houseUpdateTime;
	/**
	 * 图片路径
	 */
	private String housePicPath;
	/**
	 * 房屋邀请码
	 */
	private String houseKey;
	/**
	 * 是否启用
	 */
	private boolean houseEnable;

	public WS_HouseInfo() {
	}

	/**
	 * Only a null argument is rejected up front. After that, any step that throws ends
	 * construction, so a caller gets either a full object or an exception.
	 */
	public WS_HouseInfo(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		// String fields keep whatever text arrives, with no trimming; only the three empty forms
		// become null.
		this.houseID = validateValue(soapObj.getPropertyAsString("HouseID"));
		this.houseName = validateValue(soapObj.getPropertyAsString("HouseName"));
		this.housePhone = validateValue(soapObj
				.getPropertyAsString("HousePhone"));
		this.houseMobile = validateValue(soapObj
				.getPropertyAsString("HouseMobile"));
		this.houseMail = validateValue(soapObj.getPropertyAsString("HouseMail"));
		this.houseQQ = validateValue(soapObj.getPropertyAsString("HouseQQ"));
		this.houseAddress = validateValue(soapObj
				.getPropertyAsString("HouseAddress"));
		this.houseLoginName = validateValue(soapObj
				.getPropertyAsString("HouseLoginName"));
		this.houseLoginPwd = validateValue(soapObj
				.getPropertyAsString("HouseLoginPwd"));
		this.houseCommunityID = validateValue(soapObj
				.getPropertyAsString("HouseCommunityID"));
		// The timestamps are read via getProperty(...).toString() and then validateValue. An empty
		// value therefore reaches parse as null, and parse throws, so both timestamps are
		// required.
		String dataStr_houseConfigTime = validateValue(soapObj.getProperty(
				"HouseConfigTime").toString());
		String dataStr_houseUpdateTime = validateValue(soapObj.getProperty(
				"HouseUpdateTime").toString());
		// The pattern expects a date and time joined by a literal T, to whole seconds, read in the
		// JVM default time zone. Because parse(String) may stop before the end, trailing fractions
		// or an offset after the seconds are ignored rather than rejected.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		// A ParseException from either call, e.g. for a value not in the pattern, propagates
		// through the throws Exception clause.
		this.houseConfigTime = format.parse(dataStr_houseConfigTime);
		this.houseUpdateTime = format.parse(dataStr_houseUpdateTime);
		this.housePicPath = validateValue(soapObj
				.getPropertyAsString("HousePicPath"));
		this.houseKey = validateValue(soapObj.getPropertyAsString("HouseKey"));
		// Boolean.valueOf reads "true" in any case as true. "false", any other text, and the null
		// produced by an empty value all give false.
		this.houseEnable = Boolean.valueOf(validateValue(soapObj
				.getPropertyAsString("HouseEnable")));
		this.houseCommunityName = validateValue(soapObj
				.getPropertyAsString("HouseCommunityName"));
	}

	public String getHouseID() {
		return houseID;
	}

	public void setHouseID(String houseID) {
		this.houseID = houseID;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getHousePhone() {
		return housePhone;
	}

	public void setHousePhone(String housePhone) {
		this.housePhone = housePhone;
	}

	public String getHouseMobile() {
		return houseMobile;
	}

	public void setHouseMobile(String houseMobile) {
		this.houseMobile = houseMobile;
	}

	public String getHouseMail() {
		return houseMail;
	}

	public void setHouseMail(String houseMail) {
		this.houseMail = houseMail;
	}

	public String getHouseQQ() {
		return houseQQ;
	}

	public void setHouseQQ(String houseQQ) {
		this.houseQQ = houseQQ;
	}

	public String getHouseAddress() {
		return houseAddress;
	}

	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}

	public String getHouseLoginName() {
		return houseLoginName;
	}

	public void setHouseLoginName(String houseLoginName) {
		this.houseLoginName = houseLoginName;
	}

	public String getHouseLoginPwd() {
		return houseLoginPwd;
	}

	public void setHouseLoginPwd(String houseLoginPwd) {
		this.houseLoginPwd = houseLoginPwd;
	}

	public String getHouseCommunityID() {
		return houseCommunityID;
	}

	public void setHouseCommunityID(String houseCommunityID) {
		this.houseCommunityID = houseCommunityID;
	}

	public Date getHouseConfigTime() {
		return houseConfigTime;
	}

	public void setHouseConfigTime(Date houseConfigTime) {
		this.houseConfigTime = houseConfigTime;
	}

	public Date getHouseUpdateTime() {
		return houseUpdateTime;
	}

	public void setHouseUpdateTime(Date houseUpdateTime) {
		this.houseUpdateTime = houseUpdateTime;
	}

	/**
	 * The getter for this flag is named getHouseEnable, not isHouseEnable.
	 */
	public boolean getHouseEnable() {
		return houseEnable;
	}

	public void setHouseEnable(boolean houseEnable) {
		this.houseEnable = houseEnable;
	}

	public String getHousePicPath() {
		return housePicPath;
	}

	public void setHousePicPath(String housePicPath) {
		this.housePicPath = housePicPath;
	}

	public String getHouseKey() {
		return houseKey;
	}

	public void setHouseKey(String houseKey) {
		this.houseKey = houseKey;
	}

	public String getHouseCommunityName() {
		return houseCommunityName;
	}

	public void setHouseCommunityName(String houseCommunityName) {
		this.houseCommunityName = houseCommunityName;
	}

	/**
	 * 若传入的值是null、空字符串或者空值，返回null
	 * 
	 * @param str
	 *            需要确认的字符串
	 * @return 符合要求的字符串或者null
	 */
	private String validateValue(String str) {
		// null, "" and anyType{} become null; any other text, e.g. "A1", is returned unchanged.
		if (str == null || "".equals(str) || "anyType{}".equals(str))
			return null;
		else
			return str;
	}
}
