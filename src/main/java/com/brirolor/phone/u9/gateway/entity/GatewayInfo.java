/*
 * Holds a gateway's name, address, id and password; equality and hashing follow gatewayID alone.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

public class GatewayInfo implements Serializable{
	private static final long serialVersionUID = 1417551632183901913L;
	private String gatewayName;
	private String gatewayIP;
	private String gatewayID;
	private String gatewayPW;
	public String getGatewayName() {
		return gatewayName;
	}
	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}
	public String getGatewayIP() {
		return gatewayIP;
	}
	public void setGatewayIP(String gatewayIP) {
		this.gatewayIP = gatewayIP;
	}
	public String getGatewayID() {
		return gatewayID;
	}
	public void setGatewayID(String gatewayID) {
		this.gatewayID = gatewayID;
	}
	public String getGatewayPW() {
		return gatewayPW;
	}
	public void setGatewayPW(String gatewayPW) {
		this.gatewayPW = gatewayPW;
	}
	@Override
	public boolean equals(Object o) {
		// Null and non-GatewayInfo arguments compare unequal. When the other id is null only the
		// same instance matches; otherwise the ids must be equal strings, so a null id here never
		// matches a set one.
		if(o!=null && o instanceof GatewayInfo){
			GatewayInfo equalsObj = (GatewayInfo)o;
			if(equalsObj.gatewayID == null){
				return equalsObj == this;
			}
			return equalsObj.gatewayID.equals(this.gatewayID);
		}
		return super.equals(o);
	}
	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes and a null id falls back to
		// identity; changing gatewayID while stored in a hash set hides the entry.
		return gatewayID == null ? super.hashCode() : gatewayID.hashCode();
	}
}
