/*
 * Command codes where the first six constants take their positions 0 to 5 and the last four set 8
 * through 11 explicitly, leaving 6 and 7 unassigned.
 */
package com.brirolor.phone.u9.gateway.enums;

import com.brirolor.protocol.util.ByteConvert;

public enum Elec {
	
	ELEC_GETDEVICE,
	ELEC_RETDEVICE,
	
	ELEC_GETSTATUS,
	ELEC_RETSTATUS,
	
	ELEC_CTRLDEVICE,
	ELEC_RETROOM,
	
	/**
	 * Without this explicit value the ordinal would give 6.
	 */
	ELEC_GETSCENCE(8),
	ElEC_RETSCENCE(9),
	
	ELEC_ACTIVESCENCE(10),
	ELEC_RETACTISCENE(11);

	private int typeValue;

	private Elec() {
		this.typeValue = this.ordinal();
	}

	private Elec(int typeValue) {
		this.typeValue = typeValue;
	}

	public int getValue() {
		return this.typeValue;
	}

	public byte[] getByteValue() {
		return ByteConvert.intTobyte(this.typeValue);
	}
}
