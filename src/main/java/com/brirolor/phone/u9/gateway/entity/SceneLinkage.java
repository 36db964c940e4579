package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of scenes, possibly on several gateways, run together. Saved Java-serialized in
 * the preferences, so its fields and serialVersionUID must stay.
 */
public class SceneLinkage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private List<GatewayScene> gatewayScenes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<GatewayScene> getGatewayScenes() {
		return gatewayScenes;
	}

	public void setGatewayScenes(List<GatewayScene> gatewayScenes) {
		this.gatewayScenes = gatewayScenes;
	}
}
