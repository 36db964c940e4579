/*
 * Three file operation codes taking their declaration positions, FILE_OPEN 0, FILE_DELETE 1,
 * FILE_DOWNLOAD 2, with getByteValue encoding them through ByteConvert.
 */
package com.brirolor.phone.u9.gateway.enums;

import com.brirolor.protocol.util.ByteConvert;

public enum FileOpen {

	FILE_OPEN,
	FILE_DELETE,
	FILE_DOWNLOAD;
	
	private int typeValue;

	private FileOpen() {
		// Adding constants anywhere but the end renumbers those after it.
		this.typeValue = this.ordinal();
	}

	private FileOpen(int typeValue) {
		this.typeValue = typeValue;
	}

	public int getValue() {
		return this.typeValue;
	}

	public byte[] getByteValue() {
		return ByteConvert.intTobyte(this.typeValue);
	}

}
