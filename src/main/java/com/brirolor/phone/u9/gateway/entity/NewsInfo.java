/*
 * Holds a news item's title and addurl read from one SoapObject; either becomes null when its
 * value is null, empty or "anyType{}", and the no-argument constructor with setters builds one by
 * hand.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class NewsInfo implements Serializable {
	private static final long serialVersionUID = 3317156295454144133L;

	public NewsInfo() {
	}

	/**
	 * A null argument throws RuntimeException before any property is read.
	 */
	public NewsInfo(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.title = validateValue(soapObj.getPropertyAsString("title"));
		this.addurl = validateValue(soapObj.getPropertyAsString("addurl"));
	}

	private String title;
	private String addurl;

	private String validateValue(String str) {
		return str == null||"".equals(str)||"anyType{}".equals(str)?null:str;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddurl() {
		return addurl;
	}

	public void setAddurl(String addurl) {
		this.addurl = addurl;
	}

}
