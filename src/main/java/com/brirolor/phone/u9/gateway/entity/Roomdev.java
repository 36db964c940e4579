/*
 * Maps one SOAP record of a room device to public fields: an integer id, plus device number and
 * seat id, name and alias as strings. Each value is cleaned by validateValue before use.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class Roomdev implements Serializable {
	private static final long serialVersionUID = 3582029845398885072L;
	/**
	 * 房间设备id
	 */
	public int rDID; // 房间设备ID
	/**
	 * 房间设备编号
	 */
	public String rD_DevID; // 房间设备编号
	/**
	 * 房间设备座位id
	 */
	public String seatid; // 设备座位id
	/**
	 * 房间设备座位名称
	 */
	public String seatname; // 设备座位名称
	/**
	 * 房间设备座位别名
	 */
	public String seat_name; // 设备座位别名

	public Roomdev() {
	}

	public Roomdev(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		// RDID must be numeric text. Empty or anyType{} turns into null, and parseInt(null) throws
		// NumberFormatException, so a record without an id cannot be built.
		this.rDID = Integer.parseInt(validateValue(soapObj
				.getPropertyAsString("RDID")));
		// The four string fields may end up null when the reply carries an empty value.
		this.rD_DevID = validateValue(soapObj.getPropertyAsString("RD_DevID"));
		this.seatid = validateValue(soapObj.getPropertyAsString("seatid"));
		this.seatname = validateValue(soapObj.getPropertyAsString("seatname"));
		this.seat_name = validateValue(soapObj.getPropertyAsString("seat_name"));
	}

	/**
	 * Accessor names keep the field spelling as is, e.g. getrDID and setrD_DevID, so callers must
	 * use that exact case.
	 */
	public int getrDID() {
		return rDID;
	}

	public void setrDID(int rDID) {
		this.rDID = rDID;
	}

	public String getrD_DevID() {
		return rD_DevID;
	}

	public void setrD_DevID(String rD_DevID) {
		this.rD_DevID = rD_DevID;
	}

	public String getSeatid() {
		return seatid;
	}

	public void setSeatid(String seatid) {
		this.seatid = seatid;
	}

	public String getSeatname() {
		return seatname;
	}

	public void setSeatname(String seatname) {
		this.seatname = seatname;
	}

	public String getSeat_name() {
		return seat_name;
	}

	public void setSeat_name(String seat_name) {
		this.seat_name = seat_name;
	}

	/**
	 * 若传入的值是null、空字符串或者空值，返回null
	 * 
	 * @param str
	 *            需要确认的字符串
	 * @return 符合要求的字符串或者null
	 */
	private String validateValue(String str) {
		// null, "" and anyType{} become null; any other text passes through unchanged.
		if (str == null || "".equals(str) || "anyType{}".equals(str))
			return null;
		else
			return str;
	}
}
