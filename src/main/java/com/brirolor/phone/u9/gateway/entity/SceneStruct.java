/*
 * Maps a SOAP scene record to its id and name only, both kept as strings.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class SceneStruct implements Serializable {
	private static final long serialVersionUID = 4218113307948638370L;
	/**
	 * 场景id
	 */
	public String sceneID;
	/**
	 * 场景名字
	 */
	public String sceneName;

	public SceneStruct() {
	}

	/**
	 * Throws only for a null argument. An empty SceneID or SceneName is stored as null, not as an
	 * empty string, so callers compare against null.
	 */
	public SceneStruct(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.sceneID = validateValue(soapObj.getPropertyAsString("SceneID"));
		this.sceneName = validateValue(soapObj.getPropertyAsString("SceneName"));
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
		// null, "" and anyType{} map to null; anything else is returned as is.
		if (str == null || "".equals(str) || "anyType{}".equals(str))
			return null;
		else
			return str;
	}

}
