/*
 * Serializable holder for one alarm-zone device: its id, entry delay, alarm delay and address,
 * each a plain int with a getter and setter.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

/**
 * 防区设备实体类
 */
public class AlarmDevInfo implements Serializable{

	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 4204787972730630062L;
	private int devId;// 设备ID
	private int IntoDly;// 进入延时
	private int AlarmDly;// 报警延时
	private int Add;// 地址

	public int getDevId() {
		return devId;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}

	public int getIntoDly() {
		return IntoDly;
	}

	public void setIntoDly(int intoDly) {
		IntoDly = intoDly;
	}

	public int getAlarmDly() {
		return AlarmDly;
	}

	public void setAlarmDly(int alarmDly) {
		AlarmDly = alarmDly;
	}

	public int getAdd() {
		return Add;
	}

	public void setAdd(int add) {
		Add = add;
	}
	
}
