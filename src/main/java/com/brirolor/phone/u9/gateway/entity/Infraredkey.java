/*
 * Pairs a key name with an integer key state; the accessors store and return values with no check
 * or conversion.
 */
package com.brirolor.phone.u9.gateway.entity;

public class Infraredkey {
	private String keyName;
	private int keyState;
	public int getKeyState() {
		return keyState;
	}
	public void setKeyState(int keyState) {
		this.keyState = keyState;
	}
	public String getKeyName() {
		return keyName;
	}
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	

}
