/*
 * Plain holder of four integers (device id, remote id, status and time) that are set and read
 * through accessors. Each starts at 0 until set, and the class is not Serializable.
 */
package com.brirolor.phone.u9.gateway.entity;

public class TimeSceneDevice {
	private int deviceID;
	private int remoteID;
	private int status;
	private int time;
	public int getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getRemoteID() {
		return remoteID;
	}
	public void setRemoteID(int remoteID) {
		this.remoteID = remoteID;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
}
