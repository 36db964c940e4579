/*
 * Plain serializable record that ties a scene to a device and the linked status for that device,
 * keyed by its own linkage id; all four fields are ints that default to 0, and the setters store
 * values without checks.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

/**
 *  场景联动
 */
public class EquipGangedInfo implements Serializable {
	
	private static final long serialVersionUID = 3224407560170572027L;
	// 场景联动信息表ID
	private int linkageID;
	// 设备ID
	private int devID;
	// 联动状态
	private int devStatus;
	// 场景ID
	private int sceneID;
	
	
	public int getLinkageID() {
		return linkageID;
	}
	public void setLinkageID(int linkageID) {
		this.linkageID = linkageID;
	}
	public int getDevID() {
		return devID;
	}
	public void setDevID(int devID) {
		this.devID = devID;
	}
	public int getDevStatus() {
		return devStatus;
	}
	public void setDevStatus(int devStatus) {
		this.devStatus = devStatus;
	}
	public int getSceneID() {
		return sceneID;
	}
	public void setSceneID(int sceneID) {
		this.sceneID = sceneID;
	}
	
	

}
