/*
 * Builds an equipment record from one ksoap2 SoapObject, reading each named property as text and
 * passing it through validateValue so that null, empty text and the literal "anyType{}" all become
 * null. EquipmentTypeID is then parsed to an int and the two flag properties are turned into
 * booleans with Boolean.valueOf. The remaining properties, ports included, stay as strings with no
 * format check. The no-argument constructor and the setters let callers fill an instance by hand
 * instead, and Serializable lets an instance be written out whole.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class Equipment implements Serializable {
	/**
	 * Kept fixed so serialized instances keep matching this class; changing it makes earlier
	 * serialized data fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 8172851541207965592L;

	public Equipment() {
	}

	/**
	 * Declares throws Exception, but the failures raised in this body are unchecked: a
	 * RuntimeException for a null argument and NumberFormatException from the type id.
	 */
	public Equipment(SoapObject soapObj) throws Exception {
		// Fails fast with a plain RuntimeException rather than a NullPointerException from the
		// first property read.
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}

		this.equipmentID =  validateValue(soapObj.getPropertyAsString("EquipmentID"));
		this.equipmentRoom = validateValue(soapObj.getPropertyAsString("EquipmentRoom"));
		this.equipmentHouseID = validateValue(soapObj.getPropertyAsString("EquipmentHouseID"));
		this.equipmentTerminal = validateValue(soapObj.getPropertyAsString("EquipmentTerminal"));
		this.equipmentCommunication = validateValue(soapObj.getPropertyAsString("EquipmentCommunication"));
		this.equipmentIdentify = validateValue(soapObj.getPropertyAsString("EquipmentIdentify"));
		this.equipmentName = validateValue(soapObj.getPropertyAsString("EquipmentName"));
		this.equipmentPWD = validateValue(soapObj.getPropertyAsString("EquipmentPWD"));
		this.equipmentPort = validateValue(soapObj.getPropertyAsString("EquipmentPort"));
		this.equipmentPort1 = validateValue(soapObj.getPropertyAsString("EquipmentPort1"));
		this.equipmentIP = validateValue(soapObj.getPropertyAsString("EquipmentIP"));
		// The type id is required: an empty or "anyType{}" value becomes null here, and
		// Integer.parseInt(null) throws NumberFormatException, as does non-numeric text such as
		// "3a"; "12" gives 12.
		this.equipmentTypeID = Integer.parseInt(validateValue(soapObj.getPropertyAsString("EquipmentTypeID")));
		// Boolean.valueOf is true only for "true" in any letter case, so "True" gives true while
		// "1", "yes" or a null from validateValue all give false.
		this.equipmentMeId = Boolean.valueOf(validateValue(soapObj.getPropertyAsString("EquipmentMeId")));
		this.equipmentConId = Boolean.valueOf(validateValue(soapObj.getPropertyAsString("EquipmentConId")));
		this.equipmentPluginTag = validateValue(soapObj.getPropertyAsString("EquipmentPluginTag"));
	}

	private String ip;
	private String equipmentID;
	private String equipmentRoom;
	private String equipmentHouseID;
	private String equipmentTerminal;
	private String equipmentCommunication;
	private String equipmentIdentify;
	private String equipmentName;
	private String equipmentPWD;
	private String equipmentPort;
	private String equipmentPort1;
	private String equipmentIP;
	private int equipmentTypeID;
	private boolean equipmentMeId;
	private boolean equipmentConId;
	private String equipmentPluginTag;
	public String getEquipmentID() {
		return equipmentID;
	}
	public void setEquipmentID(String equipmentID) {
		this.equipmentID = equipmentID;
	}
	public String getEquipmentRoom() {
		return equipmentRoom;
	}
	public void setEquipmentRoom(String equipmentRoom) {
		this.equipmentRoom = equipmentRoom;
	}
	public String getEquipmentHouseID() {
		return equipmentHouseID;
	}
	public void setEquipmentHouseID(String equipmentHouseID) {
		this.equipmentHouseID = equipmentHouseID;
	}
	public String getEquipmentTerminal() {
		return equipmentTerminal;
	}
	public void setEquipmentTerminal(String equipmentTerminal) {
		this.equipmentTerminal = equipmentTerminal;
	}
	public String getEquipmentCommunication() {
		return equipmentCommunication;
	}
	public void setEquipmentCommunication(String equipmentCommunication) {
		this.equipmentCommunication = equipmentCommunication;
	}
	public String getEquipmentIdentify() {
		return equipmentIdentify;
	}
	public void setEquipmentIdentify(String equipmentIdentify) {
		this.equipmentIdentify = equipmentIdentify;
	}
	public String getEquipmentName() {
		return equipmentName;
	}
	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}
	public String getEquipmentPWD() {
		return equipmentPWD;
	}
	public void setEquipmentPWD(String equipmentPWD) {
		this.equipmentPWD = equipmentPWD;
	}
	public String getEquipmentPort() {
		return equipmentPort;
	}
	public void setEquipmentPort(String equipmentPort) {
		this.equipmentPort = equipmentPort;
	}
	public String getEquipmentPort1() {
		return equipmentPort1;
	}
	public void setEquipmentPort1(String equipmentPort1) {
		this.equipmentPort1 = equipmentPort1;
	}
	public String getEquipmentIP() {
		return equipmentIP;
	}
	public void setEquipmentIP(String equipmentIP) {
		this.equipmentIP = equipmentIP;
	}
	public int getEquipmentTypeID() {
		return equipmentTypeID;
	}
	public void setEquipmentTypeID(int equipmentTypeID) {
		this.equipmentTypeID = equipmentTypeID;
	}
	public boolean isEquipmentMeId() {
		return equipmentMeId;
	}
	public void setEquipmentMeId(boolean equipmentMeId) {
		this.equipmentMeId = equipmentMeId;
	}
	public boolean isEquipmentConId() {
		return equipmentConId;
	}
	public void setEquipmentConId(boolean equipmentConId) {
		this.equipmentConId = equipmentConId;
	}
	public String getEquipmentPluginTag() {
		return equipmentPluginTag;
	}
	public void setEquipmentPluginTag(String equipmentPluginTag) {
		this.equipmentPluginTag = equipmentPluginTag;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * Normalizes SOAP text: null, "" and "anyType{}" map to null and anything else is returned
	 * unchanged, so " " or "null" survive as written. Later null checks thus cover both missing
	 * and empty elements.
	 */
	private String validateValue(String str) {
		return str == null||"".equals(str)||"anyType{}".equals(str)?null:str;
	}
	
}
