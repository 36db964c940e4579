/*
 * Describes one device by id, channel, room, name and status, with a numeric type code that
 * setDevType derives from the type name. Equality and hashing use only the device id and the
 * channel. Two records for the same device channel therefore match in sets and maps even if name,
 * room or status differ.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DevInfo implements Serializable {

	private static final long serialVersionUID = 3199330218573346395L;
	// 设备ID
	private int devId;
	// 设备通道号
	private int devUnit;
	// 设备类型
	private int devCode;
	// 设备类型
	private String devType;
	// 设备名称
	private String devName;
	// 设备所属房间
	private int roomId;
	// 设备状态
	private int status;

	public int getDevCode() {
		return devCode;
	}

	/**
	 * Setting the code directly does not change devType, so the two can disagree.
	 */
	public void setDevCode(int devCode) {
		this.devCode = devCode;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		// Names are matched ignoring case and mapped to codes 6 through 23; for example,
		// dev_curtain gives 10. An unmatched or null name leaves devCode at its previous value.
		if ("DEV_LIGHT".equalsIgnoreCase(devType))
			this.devCode = 6;
		else if ("DEV_DIMMER".equalsIgnoreCase(devType))
			this.devCode = 7;
		else if ("DEV_AIR_COND".equalsIgnoreCase(devType))
			this.devCode = 8;
		else if ("DEV_BNC".equalsIgnoreCase(devType))
			this.devCode = 9;
		else if ("DEV_CURTAIN".equalsIgnoreCase(devType))
			this.devCode = 10;
		else if ("DEV_EXIGENCY_KEY".equalsIgnoreCase(devType))
			this.devCode = 11;
		else if ("DEV_INFRARED".equalsIgnoreCase(devType))
			this.devCode = 12;
		else if ("DEV_SMOG".equalsIgnoreCase(devType))
			this.devCode = 13;
		else if ("DEV_GAS".equalsIgnoreCase(devType))
			this.devCode = 14;
		else if ("DEV_DOOR_MAGN".equalsIgnoreCase(devType))
			this.devCode = 15;
		else if ("DEV_WIN_MAGN".equalsIgnoreCase(devType))
			this.devCode = 16;
		else if ("DEV_COMM_ALARM".equalsIgnoreCase(devType))
			this.devCode = 17;
		else if ("DEV_TV".equalsIgnoreCase(devType))
			this.devCode = 18;
		else if ("DEVICE_TYPE_WXHW".equalsIgnoreCase(devType))
			this.devCode = 19;
		else if ("DEVICE_TYPE_QJKZ".equalsIgnoreCase(devType))
			this.devCode = 20;
		else if ("DEVICE_TYPE_DHDK".equalsIgnoreCase(devType))
			this.devCode = 21;
		else if ("DEVICE_TYPE_LED".equalsIgnoreCase(devType))
			this.devCode = 22;
		else if ("DEVICE_TYPE_OT".equalsIgnoreCase(devType))
			this.devCode = 23;
		// The name is stored exactly as given, whatever its case and even when no code matched.
		this.devType = devType;
	}

	public int getDevId() {
		return devId;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}

	public int getDevUnit() {
		return devUnit;
	}

	public void setDevUnit(int devUnit) {
		this.devUnit = devUnit;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "DevInfo [devId=" + devId + ", devUnit=" + devUnit
				+ ", devType=" + devType + ", devName=" + devName + ", roomId="
				+ roomId + ", status=" + status + ", devCode=" + devCode + "]";
	}

	@Override
	public boolean equals(Object o) {
		// Only devId and devUnit are compared; a null argument or another type gives false.
		if (o instanceof DevInfo) {
			DevInfo dev = (DevInfo) o;
			if (this.devId == dev.devId && this.devUnit == dev.devUnit)
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal records share a hash; for devId 2 and
		// devUnit 3 the result is 31*2+3 = 65.
		return 31 * devId + devUnit;
	}
}
