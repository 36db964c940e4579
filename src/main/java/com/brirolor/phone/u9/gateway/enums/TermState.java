package com.brirolor.phone.u9.gateway.enums;

/** State of a terminal in the relay server's TP_GETUSERIP answer (int at offset 32). */
public enum TermState {

	TERM_OFFLINE(0),
	TERM_ONLINE(1);

	private int typeValue;

	private TermState(int typeValue) {
		this.typeValue = typeValue;
	}

	public int getValue() {
		return this.typeValue;
	}
}
