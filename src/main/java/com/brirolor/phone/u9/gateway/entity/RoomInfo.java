/*
 * Holds one room's id, name, device list and remote list, all filled through setters rather than
 * parsed from a SOAP reply. The lists are stored and returned as given, with no copy made.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;
import java.util.List;

public class RoomInfo implements Serializable {
	private static final long serialVersionUID = 4799359163155160289L;
	/**
	 * 房间遥控设备
	 */
	private List<IrRemote> remotes;
	/**
	 * 房间设备
	 * */
	private List<DevInfo> devs;
	/**
	 * 房间id
	 */
	private int roomId;
	/**
	 * 房间名称
	 */
	private String roomName;

	public List<IrRemote> getRemotes() {
		return remotes;
	}

	public void setRemotes(List<IrRemote> remotes) {
		this.remotes = remotes;
	}

	public List<DevInfo> getDevs() {
		return devs;
	}

	public void setDevs(List<DevInfo> devs) {
		this.devs = devs;
	}
	
	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	/**
	 * The text shows roomId, roomName and devs but leaves remotes out, so two rooms that differ
	 * only in their remotes print alike.
	 */
	@Override
	public String toString() {
		if(devs == null) {
			System.out.println("");
		}
		return "RoomInfo [roomId=" + roomId + ", roomName=" + roomName
				+ ", devs=" + devs + "]";
	}
	
	
}
