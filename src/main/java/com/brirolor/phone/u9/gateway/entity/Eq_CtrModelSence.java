/*
 * Builds a smaller form of the device control payload from a ksoap2 SoapObject, keeping only the
 * device id and the scene list read from the CurListScene child.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Eq_CtrModelSence implements Serializable{

	private static final long serialVersionUID = -3666915436707547125L;

	public Eq_CtrModelSence(){
		super();
	}
	
	public Eq_CtrModelSence(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.devID = validateValue(soapObj.getPropertyAsString("DevID"));
		SoapObject sobj = (SoapObject) soapObj.getProperty("CurListScene");
		int count = sobj.getPropertyCount();
		// With no items the list stays null; an item whose constructor throws is printed and
		// skipped.
		if (count > 0) {
			CurListScene = new ArrayList<Scene>();
			for (int i=0; i<count; i++) {
				SoapObject sb = (SoapObject) sobj.getProperty(i);
				try {
					CurListScene.add(new Scene(sb));
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}			
		}		
	}

	public String devID;
	public List<Scene> CurListScene;	
	
	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public List<Scene> getCurListScene() {
		return CurListScene;
	}

	public void setCurListScene(List<Scene> curListScene) {
		CurListScene = curListScene;
	}

	/**
	 * Maps null, the empty string and anyType{} to null.
	 */
	private String validateValue(String str) {
		return str == null || "".equals(str) || "anyType{}".equals(str) ? null
				: str;
	}
	
}
