/*
 * Builds a merchandise record from one ksoap2 SoapObject: most properties pass through
 * validateValue, so empty or "anyType{}" values become null, and the two flags are turned into
 * booleans with Boolean.valueOf. The on-sale value is parsed straight to an int, and the update
 * time is parsed from text into a Date. A picture Bitmap can be attached afterwards through
 * setPicBitmap; it is transient, so serialization leaves it out. The no-argument constructor with
 * the setters builds an instance by hand.
 */
package com.brirolor.phone.u9.gateway.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class Merchandise implements Serializable {
	/**
	 * Kept fixed so serialized copies keep loading after compatible field edits; changing it makes
	 * earlier data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 5067804559416487784L;

	public Bitmap getPicBitmap() {
		return picBitmap;
	}
	
	public void setPicBitmap(Bitmap picBitmap) {
		this.picBitmap = picBitmap;
	}

	public Merchandise() {
	}
	
	/**
	 * Declares throws Exception because SimpleDateFormat.parse throws the checked ParseException
	 * when the update time does not match the pattern.
	 */
	public Merchandise(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}

		this.merchandiseID = validateValue(soapObj.getPropertyAsString("MerchandiseID"));
		this.merchandiseName = validateValue(soapObj.getPropertyAsString("MerchandiseName"));
		this.merchandisePrice = validateValue(soapObj.getPropertyAsString("MerchandisePrice"));
		this.merchandiseUnit = validateValue(soapObj.getPropertyAsString("MerchandiseUnit"));
		// Boolean.valueOf gives true only for "true" in any case; "1" or a null from validateValue
		// gives false.
		this.merchandiseEnable = Boolean.valueOf(validateValue(soapObj.getPropertyAsString("MerchandiseEnable")));
		this.merchandiseImagePath = validateValue(soapObj.getPropertyAsString("MerchandiseImagePath"));
		this.merchandiseIsRecomment = Boolean.valueOf(validateValue(soapObj.getPropertyAsString("MerchandiseIsRecomment")));
		this.merchandiseRemark = validateValue(soapObj.getPropertyAsString("MerchandiseRemark"));
		this.merchandiseTypeID = validateValue(soapObj.getPropertyAsString("MerchandiseTypeID"));
		this.merchandiseProviderID = validateValue(soapObj.getPropertyAsString("MerchandiseProviderID"));
		// Skips validateValue, so the value must be decimal text: "1" gives 1, while null or
		// non-numeric text such as "anyType{}" makes Integer.parseInt throw NumberFormatException.
		this.merchandiseIsOnSell = Integer.parseInt(soapObj.getPropertyAsString("MerchandiseIsOnSell"));
		// Read through getProperty().toString(), so an empty element arrives as "anyType{}" and
		// becomes null. An empty update time then leaves the field null, like other optional
		// fields.
		String dataStr_merchandiseUpdateTime = validateValue(soapObj.getProperty("MerchandiseUpdateTime").toString());
		// A local formatter, so no SimpleDateFormat state is shared between constructions; the
		// pattern has no zone, so the text is read in the default time zone, and parse ignores
		// text after the seconds, such as a fraction.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		this.merchandiseUpdateTime = dataStr_merchandiseUpdateTime == null ? null : format.parse(dataStr_merchandiseUpdateTime);
	}
	
	private String merchandiseID; //商品ID
	private String merchandiseName; //商品名称
	private String merchandisePrice; //商品价格
	private String merchandiseUnit; //商品计量单位 
	private boolean merchandiseEnable; //是否启用
	private String merchandiseImagePath; //商品图片路径
	private boolean merchandiseIsRecomment; //是否推荐
	private String merchandiseRemark; //备注
	private String merchandiseTypeID; //商品类别
	private String merchandiseProviderID; //供应商ID
	private int merchandiseIsOnSell;
	private Date merchandiseUpdateTime; //商品最后更新时间 
	/**
	 * Not serialized: after deserialization this is null until setPicBitmap is called again.
	 */
	private transient Bitmap picBitmap;
	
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
	 * Maps null, "" and "anyType{}" to null and returns any other text unchanged.
	 */
	private String validateValue(String str) {
		return str == null||"".equals(str)||"anyType{}".equals(str)?null:str;
	}
}
