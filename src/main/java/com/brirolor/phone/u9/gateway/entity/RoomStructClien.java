/*
 * Builds a room, with its id, name and device list, from a SOAP object. Each entry of the DevList
 * child becomes one DevStruct, and every text value passes through validateValue first.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取中控的时候使用的实体类
 * 
 */
public class RoomStructClien implements Serializable {
	private static final long serialVersionUID = -5350069625437358490L;

	/**
	 * 房间ID
	 */
	public int roomID;
	/**
	 * 房间名称
	 */
	public String roomName;
	/**
	 * 设备集合
	 */
	public List<DevStruct> devList;

	public RoomStructClien() {
	}

	/**
	 * A null argument fails at once. A RoomID that is empty or anyType{} becomes null, and
	 * Integer.parseInt then throws NumberFormatException.
	 */
	public RoomStructClien(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.roomID = Integer.parseInt(validateValue(soapObj
				.getPropertyAsString("RoomID")));
		this.roomName = validateValue(soapObj.getPropertyAsString("RoomName"));
		SoapObject sobj = (SoapObject) soapObj.getProperty("DevList");
		int count = sobj.getPropertyCount();
		// With zero entries devList stays null rather than an empty list, so callers must check
		// for null.
		if (count > 0) {
			this.devList = new ArrayList<DevStruct>();
			for (int i = 0; i < count; i++) {
				SoapObject sb = (SoapObject) sobj.getProperty(i);
				// An entry that fails to convert is printed and skipped, so devList can hold fewer
				// items than count; e.g. 3 entries with one bad gives 2.
				try {
					this.devList.add(new DevStruct(sb));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int getRoomID() {
		return roomID;
	}

	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public List<DevStruct> getDevList() {
		return devList;
	}

	public void setDevList(List<DevStruct> devList) {
		this.devList = devList;
	}

	/**
	 * 若传入的值是null、空字符串或者空值，返回null
	 * 
	 * @param str
	 *            需要确认的字符串
	 * @return 符合要求的字符串或者null
	 */
	private String validateValue(String str) {
		// null, "" and anyType{} all map to null; any other text, such as "12", comes back
		// unchanged.
		if (str == null || "".equals(str) || "anyType{}".equals(str))
			return null;
		else
			return str;
	}
}
