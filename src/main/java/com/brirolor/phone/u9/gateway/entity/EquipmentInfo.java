package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

/**
 * How to reach one video device, copied from its Equipment with the ports as numbers. Handed to
 * the camera viewers in the "equipInfo" extra. type is the Equipment's plugin tag ("UDP", "TCP",
 * "TC_F", "TC_H3").
 */
public class EquipmentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String houseId;
	private String ip;
	private int port;
	private int videoPort;
	private String userName;
	private String pwd;
	private String type;

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getVideoPort() {
		return videoPort;
	}

	public void setVideoPort(int videoPort) {
		this.videoPort = videoPort;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "EquipmentInfo [houseId=" + houseId + ", ip=" + ip + ", port=" + port
				+ ", videoPort=" + videoPort + ", userName=" + userName + ", type=" + type + "]";
	}
}
