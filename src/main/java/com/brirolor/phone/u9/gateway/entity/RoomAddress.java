/*
 * Builds a room address from one SoapObject, keeping six values as strings, each passed through
 * validateValue so that null, empty or "anyType{}" becomes null. Nothing is parsed into numbers,
 * so ids keep whatever text the service sent.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * 房间地址
 */
public class RoomAddress implements Serializable {
	private static final long serialVersionUID = -8191537112004335397L;
	public RoomAddress() {
	}

	/**
	 * Declares throws Exception, though every field is a string and the only explicit throw is the
	 * RuntimeException for a null argument.
	 */
	public RoomAddress(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}

		this.R_AutoID = validateValue(soapObj.getPropertyAsString("R_AutoID"));
		this.R_CO_AutoID = validateValue(soapObj.getPropertyAsString("R_CO_AutoID"));
		this.R_CO_Name = validateValue(soapObj.getPropertyAsString("R_CO_Name"));
		this.R_RBC_AutoID = validateValue(soapObj.getPropertyAsString("R_RBC_AutoID"));
		this.R_RBC_Name = validateValue(soapObj.getPropertyAsString("R_RBC_Name"));
		this.R_Room_Nb = validateValue(soapObj.getPropertyAsString("R_Room_Nb"));
	}

	private String R_AutoID; // 房间ID
	private String R_CO_AutoID; // 小区ID
	private String R_CO_Name; // 小区名称
	private String R_RBC_AutoID; // 楼栋ID
	private String R_RBC_Name; // 楼栋名称
	private String R_Room_Nb; // 房间号

	/**
	 * Same normalization as the other entities: null, "" and "anyType{}" become null and other
	 * text is kept as is.
	 */
	private String validateValue(String str) {
		return str == null||"".equals(str)||"anyType{}".equals(str)?null:str;
	}
	
	public String getR_AutoID() {
		return R_AutoID;
	}

	/**
	 * Parameter names begin with lowercase r_ while the fields begin with R_, so the assignment
	 * reaches the field without this.
	 */
	public void setR_AutoID(String r_AutoID) {
		R_AutoID = r_AutoID;
	}

	public String getR_CO_AutoID() {
		return R_CO_AutoID;
	}

	public void setR_CO_AutoID(String r_CO_AutoID) {
		R_CO_AutoID = r_CO_AutoID;
	}

	public String getR_CO_Name() {
		return R_CO_Name;
	}

	public void setR_CO_Name(String r_CO_Name) {
		R_CO_Name = r_CO_Name;
	}

	public String getR_RBC_AutoID() {
		return R_RBC_AutoID;
	}

	public void setR_RBC_AutoID(String r_RBC_AutoID) {
		R_RBC_AutoID = r_RBC_AutoID;
	}

	public String getR_RBC_Name() {
		return R_RBC_Name;
	}

	public void setR_RBC_Name(String r_RBC_Name) {
		R_RBC_Name = r_RBC_Name;
	}

	public String getR_Room_Nb() {
		return R_Room_Nb;
	}

	public void setR_Room_Nb(String r_Room_Nb) {
		R_Room_Nb = r_Room_Nb;
	}

	

}
