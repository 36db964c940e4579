package com.brirolor.entity;

/**
 * One camera found by the LAN search: its UID and IP address.
 */
public class SearchLanInfo {
	private String UID;
	private String IP;

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}
}
