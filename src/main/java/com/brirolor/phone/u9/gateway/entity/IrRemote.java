/*
 * Serializable holder for an IR remote's id, name and type, with a fixed serialVersionUID.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

public class IrRemote implements Serializable{
	private static final long serialVersionUID = -4572128028497006999L;
	private int IrRemoteID;
	private String IrRemoteName;
	private int IrRemoteType;
	
	public int getIrRemoteID() {
		return IrRemoteID;
	}
	/**
	 * The parameter differs from the field only in its first letter, which is why the assignment
	 * needs no this.
	 */
	public void setIrRemoteID(int irRemoteID) {
		IrRemoteID = irRemoteID;
	}
	public String getIrRemoteName() {
		return IrRemoteName;
	}
	public void setIrRemoteName(String irRemoteName) {
		IrRemoteName = irRemoteName;
	}
	public int getIrRemoteType() {
		return IrRemoteType;
	}
	public void setIrRemoteType(int irRemoteType) {
		IrRemoteType = irRemoteType;
	}
	
}
