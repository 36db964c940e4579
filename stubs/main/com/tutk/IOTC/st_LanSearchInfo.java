package com.tutk.IOTC;

/**
 * Stand-in for the P2P camera SDK's LAN search entry (not available here): one camera's UID and IP
 * as bytes, read by InsertSheBei/AlterSheBei with new String(bytes).
 */
public class st_LanSearchInfo {

	public byte[] UID;
	public byte[] IP;
}
