/*
 * Holds a timed task as plain values: task id and status, an hour, minute and second, a cycle
 * string and a scene id. It is filled only through setters and has no SOAP constructor.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

/**
 * 定时任务实体
 * 
 */
public class TimeTaskInfo implements Serializable {
	private static final long serialVersionUID = 4816649153707346629L;
	/**
	 * 定时任务ID
	 */
	private int TaskID;
	/**
	 * 定时状态
	 */
	private int TaskStatus;
	/**
	 *三个时间  
	 */
	private int Time_H;
	/**
	 * No range check applies to Time_H, Time_M or Time_S, so e.g. 25 or 70 are stored as given;
	 * all three default to 0.
	 */
	private int Time_M;
	private int Time_S;

	/**
	 * 定时循环
	 */
	private String Cyclic;
	/**
	 * 场景ID
	 */
	private int SceneID;

	public int getTaskID() {
		return TaskID;
	}

	public void setTaskID(int taskID) {
		TaskID = taskID;
	}

	public int getTaskStatus() {
		return TaskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		TaskStatus = taskStatus;
	}

	public int getTime_H() {
		return Time_H;
	}

	public void setTime_H(int time_H) {
		Time_H = time_H;
	}

	public int getTime_M() {
		return Time_M;
	}

	public void setTime_M(int time_M) {
		Time_M = time_M;
	}

	public int getTime_S() {
		return Time_S;
	}

	public void setTime_S(int time_S) {
		Time_S = time_S;
	}

	public String getCyclic() {
		return Cyclic;
	}

	public void setCyclic(String cyclic) {
		Cyclic = cyclic;
	}

	public int getSceneID() {
		return SceneID;
	}

	public void setSceneID(int sceneID) {
		SceneID = sceneID;
	}

}
