/*
 * Pairs a device id with its list of Infraredkey entries; the list is stored and returned as the
 * caller's own object.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.util.List;

public class Infrared {
	private int devId;
	private List<Infraredkey> keyLists;
	public int getDevId() {
		return devId;
	}
	public void setDevId(int devId) {
		this.devId = devId;
	}
	public List<Infraredkey> getKeyLists() {
		return keyLists;
	}
	public void setKeyLists(List<Infraredkey> keyLists) {
		this.keyLists = keyLists;
	}
	
}
