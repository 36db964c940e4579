/*
 * Maps one SOAP record of a device operation into public fields: three integers (ID,
 * op_deviceType, Status) and twelve strings. The strings describe the device, its seat, and the
 * operation's id, group, type, value and name. The SOAP constructor reads each property by its
 * exact name and cleans it with validateValue. The no-argument constructor and setters let other
 * code build or change an instance by hand.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class Sondev implements Serializable {
	private static final long serialVersionUID = -3801580984916818440L;
	/**
	 * 设备操作id
	 */
	public int ID; // 设备操作ID
	/**
	 * 设备操作设备id
	 */
	public String op_DevID; // 设备操作设备ID
	/**
	 * 设备操作座位id
	 */
	public String op_seatId;
	/**
	 * 设备操作设备类型
	 */
	public int op_deviceType;
	/**
	 * 设备操作编号
	 */
	public String operate_id; // 设备编号
	/**
	 * 设备操作分组
	 */
	public String operate_ranage; // 设备分组
	/**
	 * 设备操作类型
	 */
	public String operate_type; // 设备操作类型
	/**
	 * 设备操作值
	 */
	public String operate_value; // 设备操作值
	/**
	 * 设备操作名字
	 */
	public String operate_explain; // 设备操作名字
	/**
	 * 设备操作设备单元
	 */
	public String DevUnit;
	/**
	 * 设备操作状态
	 */
	public int Status; // 设备状态
	/**
	 * 设备类型
	 */
	public String DevType; // 设备类型
	/**
	 * 设备名字
	 */
	public String DevName; // 设备名字
	/**
	 * 设备操作id
	 */
	public String DevOPID;
	/**
	 * 设备操作标签
	 */
	public String requestMark;

	public Sondev() {
	}

	/**
	 * Fields are read in declaration order and the first failure stops construction, so a bad ID
	 * means no later field is read.
	 */
	public Sondev(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		// Each of the three integers must arrive as numeric text: e.g. "5" gives 5, while empty or
		// anyType{} becomes null and parseInt throws NumberFormatException.
		this.ID = Integer
				.parseInt(validateValue(soapObj.getPropertyAsString("ID")));
		this.op_DevID = validateValue(soapObj.getPropertyAsString("op_DevID"));
		this.op_seatId = validateValue(soapObj.getPropertyAsString("op_seatId"));
		// op_deviceType and Status follow the same rule as ID, so either one left empty makes the
		// whole record fail to build.
		this.op_deviceType = Integer.parseInt(validateValue(soapObj
				.getPropertyAsString("op_deviceType")));
		this.operate_id = validateValue(soapObj
				.getPropertyAsString("operate_id"));
		this.operate_ranage = validateValue(soapObj
				.getPropertyAsString("operate_ranage"));
		this.operate_type = validateValue(soapObj
				.getPropertyAsString("operate_type"));
		this.operate_value = validateValue(soapObj
				.getPropertyAsString("operate_value"));
		this.operate_explain = validateValue(soapObj
				.getPropertyAsString("operate_explain"));
		// String fields, unlike the integers, tolerate empty values and simply hold null
		// afterwards.
		this.DevUnit = validateValue(soapObj.getPropertyAsString("DevUnit"));
		this.Status = Integer.parseInt(validateValue(soapObj
				.getPropertyAsString("Status")));
		this.DevType = validateValue(soapObj.getPropertyAsString("DevType"));
		this.DevName = validateValue(soapObj.getPropertyAsString("DevName"));
		this.DevOPID = validateValue(soapObj.getPropertyAsString("DevOPID"));
		this.requestMark = validateValue(soapObj
				.getPropertyAsString("requestMark"));
	}

	public int getID() {
		return ID;
	}

	/**
	 * The parameter is named iD, so the plain assignment reaches the field ID without this.
	 */
	public void setID(int iD) {
		ID = iD;
	}

	public String getOp_DevID() {
		return op_DevID;
	}

	public void setOp_DevID(String op_DevID) {
		this.op_DevID = op_DevID;
	}

	public String getOp_seatId() {
		return op_seatId;
	}

	public void setOp_seatId(String op_seatId) {
		this.op_seatId = op_seatId;
	}

	public int getOp_deviceType() {
		return op_deviceType;
	}

	public void setOp_deviceType(int op_deviceType) {
		this.op_deviceType = op_deviceType;
	}

	public String getOperate_id() {
		return operate_id;
	}

	public void setOperate_id(String operate_id) {
		this.operate_id = operate_id;
	}

	public String getOperate_ranage() {
		return operate_ranage;
	}

	public void setOperate_ranage(String operate_ranage) {
		this.operate_ranage = operate_ranage;
	}

	public String getOperate_type() {
		return operate_type;
	}

	public void setOperate_type(String operate_type) {
		this.operate_type = operate_type;
	}

	public String getOperate_value() {
		return operate_value;
	}

	public void setOperate_value(String operate_value) {
		this.operate_value = operate_value;
	}

	public String getOperate_explain() {
		return operate_explain;
	}

	public void setOperate_explain(String operate_explain) {
		this.operate_explain = operate_explain;
	}

	public String getDevUnit() {
		return DevUnit;
	}

	/**
	 * Setters on capitalised fields such as DevUnit, Status, DevType, DevName and DevOPID assign
	 * without this, because the lower-case parameter names do not shadow the fields.
	 */
	public void setDevUnit(String devUnit) {
		DevUnit = devUnit;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getDevType() {
		return DevType;
	}

	public void setDevType(String devType) {
		DevType = devType;
	}

	public String getDevName() {
		return DevName;
	}

	public void setDevName(String devName) {
		DevName = devName;
	}

	public String getDevOPID() {
		return DevOPID;
	}

	public void setDevOPID(String devOPID) {
		DevOPID = devOPID;
	}

	public String getRequestMark() {
		return requestMark;
	}

	public void setRequestMark(String requestMark) {
		this.requestMark = requestMark;
	}

	/**
	 * 若传入的值是null、空字符串或者空值，返回null
	 * 
	 * @param str
	 *            需要确认的字符串
	 * @return 符合要求的字符串或者null
	 */
	private String validateValue(String str) {
		// Returns null for null, "" or anyType{}, and otherwise the text unchanged; e.g. "3" stays
		// "3".
		if (str == null || "".equals(str) || "anyType{}".equals(str))
			return null;
		else
			return str;
	}
}
