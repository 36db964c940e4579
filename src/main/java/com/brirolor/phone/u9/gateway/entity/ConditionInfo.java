package com.brirolor.phone.u9.gateway.entity;

/**
 * A scene of a gateway, as listed in its scene-list reply: number and name.
 */
public class ConditionInfo {
	private int sceneId;
	private String sceneName;

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
}
