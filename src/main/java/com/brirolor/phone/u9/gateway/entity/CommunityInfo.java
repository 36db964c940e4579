/*
 * Maps one community record from a ksoap2 SoapObject onto public fields, with getters and setters
 * over the same fields. The SOAP constructor reads each property by name as a string and passes it
 * through validateValue, so empty or placeholder values become null before any conversion. The two
 * flags and the meal value are then converted from those strings. The no-argument constructor
 * leaves every field at its default, for callers that fill the record through setters.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class CommunityInfo implements Serializable {
	private static final long serialVersionUID = 1641194042488804767L;

	public CommunityInfo() {
		super();
	}

	/**
	 * A null argument is rejected with RuntimeException before any property is read.
	 */
	public CommunityInfo(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.CommID = validateValue(soapObj.getPropertyAsString("CommID"));
		this.CommName = validateValue(soapObj.getPropertyAsString("CommName"));
		this.CommAddress = validateValue(soapObj
				.getPropertyAsString("CommAddress"));
		this.CommTel = validateValue(soapObj.getPropertyAsString("CommTel"));
		this.CommRemark = validateValue(soapObj
				.getPropertyAsString("CommRemark"));
		this.CommAreaID = validateValue(soapObj
				.getPropertyAsString("CommAreaID"));
		this.CommCityProviderID = validateValue(soapObj
				.getPropertyAsString("CommCityProviderID"));
		this.CommEnterURL = validateValue(soapObj
				.getPropertyAsString("CommEnterURL"));
		this.CommLat = validateValue(soapObj.getPropertyAsString("CommLat"));
		this.CommLon = validateValue(soapObj.getPropertyAsString("CommLon"));
		this.CommUpdteTime = validateValue(soapObj
				.getPropertyAsString("CommUpdteTime"));
		// Boolean.valueOf gives true only for text equal to true, ignoring case; a null from
		// validateValue and any other text both give false.
		this.CommEnable = Boolean.valueOf(validateValue(soapObj
				.getPropertyAsString("CommEnable")));
		this.CommBase64PicPath = validateValue(soapObj
				.getPropertyAsString("CommBase64PicPath"));
		this.CommIsDelete = Boolean.valueOf(validateValue(soapObj
				.getPropertyAsString("CommIsDelete")));
		// Integer.parseInt throws NumberFormatException when the value is absent (null after
		// validateValue) or not numeric. Construction then fails as a whole rather than leaving
		// the field at 0.
		this.CommIsUseMeal=Integer.parseInt(validateValue(soapObj.getPropertyAsString("CommIsUseMeal")));
	}

	/**
	 * The fields are public and also reached through accessors; none of the setters check their
	 * values.
	 */
	public String CommID;
	public String CommName;
	public String CommAddress;
	public String CommTel;
	public String CommRemark;
	public String CommAreaID;
	public String CommCityProviderID;
	public String CommEnterURL;
	public String CommLat;
	public String CommLon;
	public String CommUpdteTime;
	public boolean CommEnable;
	public String CommBase64PicPath;
	public boolean CommIsDelete;
	public int CommIsUseMeal;

	public String getCommID() {
		return CommID;
	}

	public void setCommID(String commID) {
		CommID = commID;
	}

	public String getCommName() {
		return CommName;
	}

	public void setCommName(String commName) {
		CommName = commName;
	}

	public String getCommAddress() {
		return CommAddress;
	}

	public void setCommAddress(String commAddress) {
		CommAddress = commAddress;
	}

	public String getCommTel() {
		return CommTel;
	}

	public void setCommTel(String commTel) {
		CommTel = commTel;
	}

	public String getCommRemark() {
		return CommRemark;
	}

	public void setCommRemark(String commRemark) {
		CommRemark = commRemark;
	}

	public String getCommAreaID() {
		return CommAreaID;
	}

	public void setCommAreaID(String commAreaID) {
		CommAreaID = commAreaID;
	}

	public String getCommCityProviderID() {
		return CommCityProviderID;
	}

	public void setCommCityProviderID(String commCityProviderID) {
		CommCityProviderID = commCityProviderID;
	}

	public String getCommEnterURL() {
		return CommEnterURL;
	}

	public void setCommEnterURL(String commEnterURL) {
		CommEnterURL = commEnterURL;
	}

	public String getCommLat() {
		return CommLat;
	}

	public void setCommLat(String commLat) {
		CommLat = commLat;
	}

	public String getCommLon() {
		return CommLon;
	}

	public void setCommLon(String commLon) {
		CommLon = commLon;
	}

	public String getCommUpdteTime() {
		return CommUpdteTime;
	}

	public void setCommUpdteTime(String commUpdteTime) {
		CommUpdteTime = commUpdteTime;
	}

	public boolean isCommEnable() {
		return CommEnable;
	}

	public void setCommEnable(boolean commEnable) {
		CommEnable = commEnable;
	}

	public String getCommBase64PicPath() {
		return CommBase64PicPath;
	}

	public void setCommBase64PicPath(String commBase64PicPath) {
		CommBase64PicPath = commBase64PicPath;
	}

	public boolean isCommIsDelete() {
		return CommIsDelete;
	}

	public void setCommIsDelete(boolean commIsDelete) {
		CommIsDelete = commIsDelete;
	}

	public int getCommIsUseMeal() {
		return CommIsUseMeal;
	}

	public void setCommIsUseMeal(int commIsUseMeal) {
		CommIsUseMeal = commIsUseMeal;
	}

	/**
	 * Returns null for null, for the empty string and for the literal text anyType{}, so the
	 * conversions above treat all three as absent. Any other text, including whitespace, passes
	 * through unchanged.
	 */
	private String validateValue(String str) {
		return str == null || "".equals(str) || "anyType{}".equals(str) ? null
				: str;
	}
}
