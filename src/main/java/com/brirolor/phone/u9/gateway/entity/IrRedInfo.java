/*
 * Serializable holder for an IR entry's id, name, type and a remoteID, with plain accessors.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

public class IrRedInfo  implements Serializable{

	private static final long serialVersionUID = -3910368452856136862L;

	private int IrID;
	private String IrName;
	private int IrType;
	private int remoteID;
	
	
	
	public int getIrID() {
		return IrID;
	}
	/**
	 * The parameter differs from the field only in case, so the bare assignment reaches the field;
	 * naming it IrID would shadow the field.
	 */
	public void setIrID(int irID) {
		IrID = irID;
	}
	public String getIrName() {
		return IrName;
	}
	public void setIrName(String irName) {
		IrName = irName;
	}
	public int getIrType() {
		return IrType;
	}
	public void setIrType(int irType) {
		IrType = irType;
	}
	public int getRemoteID() {
		return remoteID;
	}
	public void setRemoteID(int remoteID) {
		this.remoteID = remoteID;
	}
	
	
}
