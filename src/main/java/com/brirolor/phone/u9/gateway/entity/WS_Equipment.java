/*
 * A serializable type with no fields and only a no-argument constructor.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

public class WS_Equipment implements Serializable {
	private static final long serialVersionUID = -6292041675319924558L;
	public WS_Equipment() {
		
	}
}
