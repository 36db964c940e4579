/*
 * Maps one SOAP scene record to three string fields: the device number, scene id and scene name.
 * Each is passed through validateValue, so empty values are stored as null.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class Scene implements Serializable {
	private static final long serialVersionUID = 6504116037148241432L;
	/**
	 * 设备编号
	 */
	public String sceneDevID;
	/**
	 * 场景id
	 */
	public String sceneID;
	/**
	 * 场景名称
	 */
	public String sceneName;

	public Scene() {
	}

	/**
	 * No field is parsed as a number, so an empty id gives null rather than an exception; only a
	 * null argument throws.
	 */
	public Scene(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.sceneDevID = validateValue(soapObj
				.getPropertyAsString("SceneDevID"));
		this.sceneID = validateValue(soapObj.getPropertyAsString("SceneID"));
		this.sceneName = validateValue(soapObj.getPropertyAsString("SceneName"));
	}

	public String getSceneDevID() {
		return sceneDevID;
	}

	public void setSceneDevID(String sceneDevID) {
		this.sceneDevID = sceneDevID;
	}

	public String getSceneID() {
		return sceneID;
	}

	public void setSceneID(String sceneID) {
		this.sceneID = sceneID;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	/**
	 * 若传入的值是null、空字符串或者空值，返回null
	 * 
	 * @param str
	 *            需要确认的字符串
	 * @return 符合要求的字符串或者null
	 */
	private String validateValue(String str) {
		// Returns null for null, "" or anyType{}, and otherwise returns the input unchanged.
		if (str == null || "".equals(str) || "anyType{}".equals(str))
			return null;
		else
			return str;
	}
}
