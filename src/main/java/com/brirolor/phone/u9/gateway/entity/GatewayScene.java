package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

/**
 * One scene of one gateway inside a SceneLinkage, with what is needed to reach the gateway. A
 * scene id of 0 means no scene was chosen for this gateway.
 */
public class GatewayScene implements Serializable {
	private static final long serialVersionUID = 1L;
	private String gatewayCode;
	private String gatewayIp;
	private String gatewayName;
	private String gatewayPwd;
	private Integer gatewaySceneId = 0;
	private String gateWaySceneName;

	public String getGatewayCode() {
		return gatewayCode;
	}

	public void setGatewayCode(String gatewayCode) {
		this.gatewayCode = gatewayCode;
	}

	public String getGatewayIp() {
		return gatewayIp;
	}

	public void setGatewayIp(String gatewayIp) {
		this.gatewayIp = gatewayIp;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public String getGatewayPwd() {
		return gatewayPwd;
	}

	public void setGatewayPwd(String gatewayPwd) {
		this.gatewayPwd = gatewayPwd;
	}

	public Integer getGatewaySceneId() {
		return gatewaySceneId;
	}

	public void setGatewaySceneId(Integer gatewaySceneId) {
		this.gatewaySceneId = gatewaySceneId;
	}

	public String getGateWaySceneName() {
		return gateWaySceneName;
	}

	public void setGateWaySceneName(String gateWaySceneName) {
		this.gateWaySceneName = gateWaySceneName;
	}
}
