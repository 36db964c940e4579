/*
 * Maps one SOAP merchandise record into private fields: id, name, price and unit as strings,
 * enabled and recommended flags, remark, type and provider ids, an on-sale integer and an update
 * time. The SOAP constructor reads each property by its exact name and cleans it with
 * validateValue. It then converts the flags with Boolean.valueOf, the on-sale value with
 * Integer.parseInt, and the time with a fixed pattern.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class WS_Merchandise implements Serializable {
	private static final long serialVersionUID = 2320062263660102622L;
	/**
	 * 商品编号
	 */
	private String merchandiseID;
	/**
	 * 商品名称
	 */
	private String merchandiseName;
	/**
	 * 商品价格
	 */
	private String merchandisePrice;
	/**
	 * 商品单位
	 */
	private String merchandiseUnit;
	/**
	 * 商品是否可用
	 */
	private boolean merchandiseEnable;
	/**
	 * 商品图片地址
	 */
	private String merchandiseImagePath;
	/**
	 * 商品是否推荐
	 */
	private boolean merchandiseIsRecomment;
	/**
	 * 商品描述
	 */
	private String merchandiseRemark;
	/**
	 * 商品分类编号
	 */
	private String merchandiseTypeID;
	/**
	 * 商品供应商编号
	 */
	private String merchandiseProviderID;
	/**
	 * 商品是否上架
	 */
	private int merchandiseIsOnSell;
	/**
	 * 最近更新时间
	 */
	private Date merchandiseUpdateTime;

	public WS_Merchandise() {
	}

	/**
	 * Apart from a null argument, failures come from the conversions: parseInt and parse throw on
	 * empty input, while the flags fall back to false without error.
	 */
	public WS_Merchandise(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.merchandiseID = validateValue(soapObj
				.getPropertyAsString("MerchandiseID"));
		this.merchandiseName = validateValue(soapObj
				.getPropertyAsString("MerchandiseName"));
		// The price stays as the received text, e.g. "12.50" is kept exactly, with no numeric
		// parsing or rounding.
		this.merchandisePrice = validateValue(soapObj
				.getPropertyAsString("MerchandisePrice"));
		this.merchandiseUnit = validateValue(soapObj
				.getPropertyAsString("MerchandiseUnit"));
		// Both flags use Boolean.valueOf, so "true" in any case gives true and everything else,
		// null included, gives false.
		this.merchandiseEnable = Boolean.valueOf(validateValue(soapObj
				.getPropertyAsString("MerchandiseEnable")));
		this.merchandiseImagePath = validateValue(soapObj
				.getPropertyAsString("MerchandiseImagePath"));
		this.merchandiseIsRecomment = Boolean.valueOf(validateValue(soapObj
				.getPropertyAsString("MerchandiseIsRecomment")));
		this.merchandiseRemark = validateValue(soapObj
				.getPropertyAsString("MerchandiseRemark"));
		this.merchandiseTypeID = validateValue(soapObj
				.getPropertyAsString("MerchandiseTypeID"));
		this.merchandiseProviderID = validateValue(soapObj
				.getPropertyAsString("MerchandiseProviderID"));
		// MerchandiseIsOnSell must be numeric text such as "1". Empty or anyType{} becomes null,
		// and parseInt then throws NumberFormatException.
		this.merchandiseIsOnSell = Integer.parseInt(validateValue(soapObj
				.getPropertyAsString("MerchandiseIsOnSell")));
		// The update time is read via getProperty(...).toString() and must be present, since a
		// null string makes format.parse throw.
		String dataStr_merchandiseUpdateTime = validateValue(soapObj
				.getProperty("MerchandiseUpdateTime").toString());
		// The pattern wants a date, a literal T, then the time to the second, in the JVM default
		// time zone. parse(String) ignores text after the seconds, such as a fraction or an
		// offset.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		this.merchandiseUpdateTime = format
				.parse(dataStr_merchandiseUpdateTime);
	}

	public String getMerchandiseID() {
		return merchandiseID;
	}

	public void setMerchandiseID(String merchandiseID) {
		this.merchandiseID = merchandiseID;
	}

	public String getMerchandiseName() {
		return merchandiseName;
	}

	public void setMerchandiseName(String merchandiseName) {
		this.merchandiseName = merchandiseName;
	}

	public String getMerchandisePrice() {
		return merchandisePrice;
	}

	public void setMerchandisePrice(String merchandisePrice) {
		this.merchandisePrice = merchandisePrice;
	}

	public String getMerchandiseUnit() {
		return merchandiseUnit;
	}

	public void setMerchandiseUnit(String merchandiseUnit) {
		this.merchandiseUnit = merchandiseUnit;
	}

	/**
	 * Flag getters here use the is prefix, e.g. isMerchandiseEnable.
	 */
	public boolean isMerchandiseEnable() {
		return merchandiseEnable;
	}

	public void setMerchandiseEnable(boolean merchandiseEnable) {
		this.merchandiseEnable = merchandiseEnable;
	}

	public String getMerchandiseImagePath() {
		return merchandiseImagePath;
	}

	public void setMerchandiseImagePath(String merchandiseImagePath) {
		this.merchandiseImagePath = merchandiseImagePath;
	}

	public boolean isMerchandiseIsRecomment() {
		return merchandiseIsRecomment;
	}

	public void setMerchandiseIsRecomment(boolean merchandiseIsRecomment) {
		this.merchandiseIsRecomment = merchandiseIsRecomment;
	}

	public String getMerchandiseRemark() {
		return merchandiseRemark;
	}

	public void setMerchandiseRemark(String merchandiseRemark) {
		this.merchandiseRemark = merchandiseRemark;
	}

	public String getMerchandiseTypeID() {
		return merchandiseTypeID;
	}

	public void setMerchandiseTypeID(String merchandiseTypeID) {
		this.merchandiseTypeID = merchandiseTypeID;
	}

	public String getMerchandiseProviderID() {
		return merchandiseProviderID;
	}

	public void setMerchandiseProviderID(String merchandiseProviderID) {
		this.merchandiseProviderID = merchandiseProviderID;
	}

	public int getMerchandiseIsOnSell() {
		return merchandiseIsOnSell;
	}

	public void setMerchandiseIsOnSell(int merchandiseIsOnSell) {
		this.merchandiseIsOnSell = merchandiseIsOnSell;
	}

	public Date getMerchandiseUpdateTime() {
		return merchandiseUpdateTime;
	}

	public void setMerchandiseUpdateTime(Date merchandiseUpdateTime) {
		this.merchandiseUpdateTime = merchandiseUpdateTime;
	}

	/**
	 * 若传入的值是null、空字符串或者空值，返回null
	 * 
	 * @param str
	 *            需要确认的字符串
	 * @return 符合要求的字符串或者null
	 */
	private String validateValue(String str) {
		// Returns null for null, "" or anyType{}, and otherwise the same string.
		if (str == null || "".equals(str) || "anyType{}".equals(str))
			return null;
		else
			return str;
	}
}
