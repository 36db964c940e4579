/*
 * Builds a building record for a community from one SoapObject, keeping ids, names, the parent id
 * and the update time as strings after validateValue turns null, empty or "anyType{}" into null.
 * Only RBC_IsLast is converted, to an int, so it is the one value that must be numeric text. The
 * update time stays raw text, unlike the parsed Date in Merchandise.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * 小区包含的楼栋
 * 
 */
public class RoomByCommunity implements Serializable {
	private static final long serialVersionUID = 6750516032615013702L;

	public RoomByCommunity() {
	}

	/**
	 * Fails on a null argument before reading any property.
	 */
	public RoomByCommunity(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}

		this.RBC_AutoID = validateValue(soapObj.getPropertyAsString("RBC_AutoID"));
		this.RBC_CO_AutoID = validateValue(soapObj.getPropertyAsString("RBC_CO_AutoID"));
		this.RBC_CO_Name = validateValue(soapObj.getPropertyAsString("RBC_CO_Name"));
		this.RBC_ParentID = validateValue(soapObj.getPropertyAsString("RBC_ParentID"));
		this.RBC_Name = validateValue(soapObj.getPropertyAsString("RBC_Name"));
		this.RBC_SignName = validateValue(soapObj.getPropertyAsString("RBC_SignName"));
		// Required numeric text: "0" or "1" parse as written, while an empty or "anyType{}" value
		// becomes null and Integer.parseInt(null) throws NumberFormatException, so the whole
		// record fails.
		this.RBC_IsLast = Integer.parseInt(validateValue(soapObj.getPropertyAsString("RBC_IsLast")));
		// Kept as the raw service text; callers that need a date must parse it themselves.
		this.RBC_UpdateTime = validateValue(soapObj.getPropertyAsString("RBC_UpdateTime"));
	}

	private String RBC_AutoID; // 楼栋ID
	private String RBC_CO_AutoID; // 小区ID
	private String RBC_CO_Name; // 小区名称
	private String RBC_ParentID; // 上级ID
	private String RBC_Name; // 楼栋名称
	private String RBC_SignName; // 楼栋号
	private int RBC_IsLast; // 是否最底级
	private String RBC_UpdateTime; // 楼栋信息最后更新时间

	/**
	 * Returns null for null, "" and "anyType{}", so the string fields are null rather than empty
	 * when the service sends nothing.
	 */
	private String validateValue(String str) {
		return str == null||"".equals(str)||"anyType{}".equals(str)?null:str;
	}

	/**
	 * 楼栋ID
	 */
	public String getRBC_AutoID() {
		return RBC_AutoID;
	}

	/**
	 * 楼栋ID
	 */
	public void setRBC_AutoID(String rBC_AutoID) {
		RBC_AutoID = rBC_AutoID;
	}

	/**
	 * 小区ID
	 */
	public String getRBC_CO_AutoID() {
		return RBC_CO_AutoID;
	}

	/**
	 * 小区ID
	 */
	public void setRBC_CO_AutoID(String rBC_CO_AutoID) {
		RBC_CO_AutoID = rBC_CO_AutoID;
	}

	/**
	 * 小区名称
	 */
	public String getRBC_CO_Name() {
		return RBC_CO_Name;
	}

	/**
	 * 小区名称
	 */
	public void setRBC_CO_Name(String rBC_CO_Name) {
		RBC_CO_Name = rBC_CO_Name;
	}

	/**
	 * 上级ID
	 */
	public String getRBC_ParentID() {
		return RBC_ParentID;
	}

	/**
	 * 上级ID
	 */
	public void setRBC_ParentID(String rBC_ParentID) {
		RBC_ParentID = rBC_ParentID;
	}

	/**
	 * 楼栋名称
	 */
	public String getRBC_Name() {
		return RBC_Name;
	}

	/**
	 * 楼栋名称
	 */
	public void setRBC_Name(String rBC_Name) {
		RBC_Name = rBC_Name;
	}

	/**
	 * 楼栋号
	 */
	public String getRBC_SignName() {
		return RBC_SignName;
	}

	/**
	 * 楼栋号
	 */
	public void setRBC_SignName(String rBC_SignName) {
		RBC_SignName = rBC_SignName;
	}

	/**
	 * 是否最底级
	 */
	public int getRBC_IsLast() {
		return RBC_IsLast;
	}

	/**
	 * 是否最底级
	 */
	public void setRBC_IsLast(int rBC_IsLast) {
		RBC_IsLast = rBC_IsLast;
	}

	/**
	 * 楼栋信息最后更新时间
	 */
	public String getRBC_UpdateTime() {
		return RBC_UpdateTime;
	}

	/**
	 * 楼栋信息最后更新时间
	 */
	public void setRBC_UpdateTime(String rBC_UpdateTime) {
		RBC_UpdateTime = rBC_UpdateTime;
	}

}
