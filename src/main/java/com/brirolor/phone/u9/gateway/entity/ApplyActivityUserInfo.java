/*
 * Plain record of one user's sign-up for an activity, mostly strings, with status and join type
 * held as ints. toString prints each field beside the Chinese label taken from its field comment.
 */
package com.brirolor.phone.u9.gateway.entity;

/**
 * 参与活动的用户实体类
 */
public class ApplyActivityUserInfo {
	private String AppMCSUID;// 标识
	private String AppMCSUMCID;// 活动ID
	private String AppMCSUHouseID;// 报名用户ID
	/**
	 * The participant count stays a string, so nothing is parsed when it is set.
	 */
	private String AppMCSUSignUpNumber;// 参与人数
	private int AppMCSUStatus;// 状态默认值0（3：删除）
	private String AppMCSURemark;// 描述
	private String AppMCSUFlag;// 预留
	private int AppMCSUJoinType ;// 0:登录用户加入活动；1：未登录用户加入活动
	
	@Override
	public String toString() {
		return "ApplyActivityUserInfo [标识=" + AppMCSUID + ", 活动ID=" + AppMCSUMCID
				+ ", 报名用户ID=" + AppMCSUHouseID + ", 参与人数=" + AppMCSUSignUpNumber
				+ ", 状态默认值0（3：删除）=" + AppMCSUStatus + ", 描述=" + AppMCSURemark
				+ ", 预留=" + AppMCSUFlag + ", 0:登录用户加入活动；1：未登录用户加入活动=" + AppMCSUJoinType + "]";
	}

	public String getAppMCSUID() {
		return AppMCSUID;
	}

	public void setAppMCSUID(String appMCSUID) {
		AppMCSUID = appMCSUID;
	}

	public String getAppMCSUMCID() {
		return AppMCSUMCID;
	}

	public void setAppMCSUMCID(String appMCSUMCID) {
		AppMCSUMCID = appMCSUMCID;
	}

	public String getAppMCSUHouseID() {
		return AppMCSUHouseID;
	}

	public void setAppMCSUHouseID(String appMCSUHouseID) {
		AppMCSUHouseID = appMCSUHouseID;
	}

	public String getAppMCSUSignUpNumber() {
		return AppMCSUSignUpNumber;
	}

	public void setAppMCSUSignUpNumber(String appMCSUSignUpNumber) {
		AppMCSUSignUpNumber = appMCSUSignUpNumber;
	}

	public int getAppMCSUStatus() {
		return AppMCSUStatus;
	}

	/**
	 * Converts text with Integer.valueOf, so "3" stores 3. Null or non-numeric text such as "3a"
	 * throws NumberFormatException and leaves the old value in place.
	 */
	public void setAppMCSUStatus(String appMCSUStatus) {
		AppMCSUStatus = Integer.valueOf(appMCSUStatus);
	}

	public String getAppMCSURemark() {
		return AppMCSURemark;
	}

	public void setAppMCSURemark(String appMCSURemark) {
		AppMCSURemark = appMCSURemark;
	}

	public String getAppMCSUFlag() {
		return AppMCSUFlag;
	}

	public void setAppMCSUFlag(String appMCSUFlag) {
		AppMCSUFlag = appMCSUFlag;
	}

	public int getAppMCSUJoinType() {
		return AppMCSUJoinType;
	}

	/**
	 * Uses the same conversion as the status setter: "1" stores 1, and any text that is not a
	 * whole number throws.
	 */
	public void setAppMCSUJoinType(String appMCSUJoinType) {
		AppMCSUJoinType = Integer.valueOf(appMCSUJoinType);
	}
	
	
}
