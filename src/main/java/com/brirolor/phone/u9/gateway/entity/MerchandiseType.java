/*
 * Builds a merchandise type record (type id and name, provider id and name) from one SoapObject,
 * turning null, empty or "anyType{}" values into null. All four fields stay strings, so no parse
 * step can fail.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * 商品类别
 *
 */
public class MerchandiseType implements Serializable {
	private static final long serialVersionUID = 5882469090944501452L;

	public MerchandiseType() {
	}
	
	/**
	 * Fails with a RuntimeException on a null argument; otherwise each property is read by name
	 * and normalized the same way.
	 */
	public MerchandiseType(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.MerchandiseTypeID = validateValue(soapObj.getPropertyAsString("MerchandiseTypeID"));
		this.MerchandiseTypeName = validateValue(soapObj.getPropertyAsString("MerchandiseTypeName"));
		this.ProviderID = validateValue(soapObj.getPropertyAsString("ProviderID"));
		this.ProviderName = validateValue(soapObj.getPropertyAsString("ProviderName"));
	}

	private String MerchandiseTypeID; //类别ID
	private String MerchandiseTypeName; //类别名称 
	private String ProviderID; //供应商ID 
	private String ProviderName; //供应商名称
	public String getMerchandiseTypeID() {
		return MerchandiseTypeID;
	}
	/**
	 * Fields start with a capital letter and parameters do not, so these setters assign the field
	 * without this; a parameter spelled like the field would shadow it.
	 */
	public void setMerchandiseTypeID(String merchandiseTypeID) {
		MerchandiseTypeID = merchandiseTypeID;
	}
	public String getMerchandiseTypeName() {
		return MerchandiseTypeName;
	}
	public void setMerchandiseTypeName(String merchandiseTypeName) {
		MerchandiseTypeName = merchandiseTypeName;
	}
	public String getProviderID() {
		return ProviderID;
	}
	public void setProviderID(String providerID) {
		ProviderID = providerID;
	}
	public String getProviderName() {
		return ProviderName;
	}
	public void setProviderName(String providerName) {
		ProviderName = providerName;
	}
	private String validateValue(String str) {
		return str == null||"".equals(str)||"anyType{}".equals(str)?null:str;
	}
}
