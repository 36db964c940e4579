/*
 * Builds a device record from a ksoap2 SoapObject, keeping id, name, type, channel and room as
 * strings and only the status as an int. Each property passes through validateValue, so empty or
 * placeholder text becomes null before the status is parsed.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class DevStruct implements Serializable {

	private static final long serialVersionUID = -847337519705663431L;

	public DevStruct() {
		super();
	}

	public DevStruct(SoapObject soapObj) throws Exception {
		// A null SoapObject is rejected before any property is read.
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.devID = validateValue(soapObj.getPropertyAsString("DevID"));
		this.devName = validateValue(soapObj.getPropertyAsString("DevName"));
		this.devType = validateValue(soapObj.getPropertyAsString("DevType"));
		this.devUnit = validateValue(soapObj.getPropertyAsString("DevUnit"));
		this.dev_RoomID = validateValue(soapObj.getPropertyAsString("DevRoomID"));
		// An absent or non-numeric status makes parseInt throw NumberFormatException, so the whole
		// construction fails.
		this.dev_Status = Integer.parseInt(validateValue(soapObj.getPropertyAsString("DevStatus")));
	}

	public String devID;
	public String devName;
	public String devType;
	public String devUnit;
	public String dev_RoomID;
	public int dev_Status;

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getDevUnit() {
		return devUnit;
	}

	public void setDevUnit(String devUnit) {
		this.devUnit = devUnit;
	}

	public String getDev_RoomID() {
		return dev_RoomID;
	}

	public void setDev_RoomID(String dev_RoomID) {
		this.dev_RoomID = dev_RoomID;
	}

	public int getDev_Status() {
		return dev_Status;
	}

	public void setDev_Status(int dev_Status) {
		this.dev_Status = dev_Status;
	}

	/**
	 * Null, the empty string and anyType{} map to null; any other text is kept as it is.
	 */
	private String validateValue(String str) {
		return str == null || "".equals(str) || "anyType{}".equals(str) ? null
				: str;
	}

}
