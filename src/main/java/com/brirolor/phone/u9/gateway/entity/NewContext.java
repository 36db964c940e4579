/*
 * Wraps the single GetNewConResult text taken from a SoapObject, stored as null when the value is
 * missing, empty or "anyType{}"; a null argument throws RuntimeException.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class NewContext implements Serializable {
	private static final long serialVersionUID = 8140312381601586584L;
	public NewContext() {
	}

	public NewContext(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.GetNewConResult = validateValue(soapObj.getPropertyAsString("GetNewConResult"));
	}

	private String GetNewConResult;

	private String validateValue(String str) {
		return str == null||"".equals(str)||"anyType{}".equals(str)?null:str;
	}

	public String getGetNewConResult() {
		return GetNewConResult;
	}

	/**
	 * The capitalized field and lowercase parameter differ in case, so no this is needed.
	 */
	public void setGetNewConResult(String getNewConResult) {
		GetNewConResult = getNewConResult;
	}
}
