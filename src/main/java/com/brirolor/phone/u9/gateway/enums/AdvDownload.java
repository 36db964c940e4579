/*
 * Command codes whose value is each constant's declaration position, AD_SEND 0 through AD_GET_RESP
 * 6, encodable to bytes through ByteConvert.
 */
package com.brirolor.phone.u9.gateway.enums;

import com.brirolor.protocol.util.ByteConvert;

public enum AdvDownload{

	AD_SEND,
	AD_RECV,
	AD_DELETE,
	AD_CLEAR,
	AD_DEL_FILE,
	AD_GET,
	AD_GET_RESP;

	private int typeValue;

	private AdvDownload() {
		// Reordering or inserting constants changes the codes.
		this.typeValue = this.ordinal();
	}

	private AdvDownload(int typeValue) {
		this.typeValue = typeValue;
	}

	public int getValue() {
		return this.typeValue;
	}

	public byte[] getByteValue() {
		return ByteConvert.intTobyte(this.typeValue);
	}
}
