/*
 * Holds one community activity record as strings plus sign-up flags. The movement-time setter is
 * the only setter that transforms its input: it parses the value with the shared format, sets
 * isPass by comparing it with the current clock, and stores a shorter display string. Because
 * isPass is computed inside that setter, it reflects the moment of the call. It is not refreshed
 * later unless the setter runs again or setPass is called.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommunityActivityModel implements Serializable{

	private static final long serialVersionUID = -3936129520017269398L;
	// 标记号
	private String AppMCID;
	// 标题
	private String AppMCTitle;
	// 内容
	private String AppMCContent;
	// 活动时间
	private String AppMCMovementTime;
	// 物业活动类型id
	private String AppMCType;
	// 物业活动类型名称
	private String AppMCTypeName;
	// 报名人数
	private String AppMCSignUpNumber;
	// 记录时间
	private String AppMCTime;
	// 是否已报名
	private boolean hasSignUp = false;
	// 报名人員信息
	private ApplyActivityUserInfo userInfo;
	/**
	 * Pattern that setAppMCMovementTime uses to parse the incoming activity time; after any T is
	 * turned into a space, the input must match this layout or parsing fails.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Changed by setAppMCMovementTime after a successful parse, or by setPass directly; it stays
	 * false if the first parse attempt fails.
	 */
	private boolean isPass=false;
	private String AppMCChoiceOption;
	/**
	 * Holds the parsed number from the text given to setAppMCIsSingleChoice, and is 0 until that
	 * setter succeeds.
	 */
	private int  AppMCIsSingleChoice=0;
	
	@Override
	public String toString() {
		// Leaves out the sign-up flag, user info, isPass and both choice fields.
		return "CommunityActivityModel [标记号=" + AppMCID + ", 标题=" + AppMCTitle
				+ ", 内容=" + AppMCContent + ", 活动时间=" + AppMCMovementTime
				+ ", 报名人数=" + AppMCSignUpNumber + ", 记录时间=" + AppMCTime
				+ ", 物业活动类型id=" + AppMCType + ", 物业活动类型名称=" + AppMCTypeName
				+ "]";
	}

	public String getAppMCID() {
		return AppMCID;
	}

	public void setAppMCID(String appMCID) {
		AppMCID = appMCID;
	}

	public String getAppMCTitle() {
		return AppMCTitle;
	}

	public void setAppMCTitle(String appMCTitle) {
		AppMCTitle = appMCTitle;
	}

	public String getAppMCContent() {
		return AppMCContent;
	}

	public void setAppMCContent(String appMCContent) {
		AppMCContent = appMCContent;
	}

	public String getAppMCMovementTime() {
		return AppMCMovementTime;
	}

	public void setAppMCMovementTime(String appMCMovementTime) {
		// Replacing every T lets a value with a T between date and time match the space-separated
		// pattern; a null argument throws NullPointerException here.
		String timeStr=appMCMovementTime.replace("T", " ");
		Date time=null;
		try {
			time=format.parse(timeStr);
		} catch (ParseException e) {
			// When parsing fails, the stored time becomes an empty string and isPass keeps
			// whatever value it had before.
			e.printStackTrace();
			AppMCMovementTime="";
			return;
		}
		Calendar calendar=Calendar.getInstance();
		// A time exactly equal to the current millisecond counts as not passed.
		if(calendar.getTimeInMillis()>time.getTime()){
			setPass(true);
		}else{
			setPass(false);
		}
		calendar.setTime(time);
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months count from 0, so one is added for display.
		month++;
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int minute=calendar.get(Calendar.MINUTE);
		// Example: a parsed time with month 03, day 05 and clock 08:07:09 is stored as year-3-5
		// 08:07; month and day are not zero-padded, hour and minute are, and seconds are dropped.
		StringBuffer sb=new StringBuffer();
		sb.append(year+"-"+month+"-"+day+" ");
		if(hour<10){
			sb.append("0"+hour+":");
		}else{
			sb.append(hour+":");
		}
		if(minute<10){
			sb.append("0"+minute);
		}else{
			sb.append(minute);
		}
		this.AppMCMovementTime = sb.toString();
	}

	public String getAppMCSignUpNumber() {
		return AppMCSignUpNumber;
	}

	public void setAppMCSignUpNumber(String appMCSignUpNumber) {
		AppMCSignUpNumber = appMCSignUpNumber;
	}

	public String getAppMCTime() {
		return AppMCTime;
	}

	public void setAppMCTime(String appMCTime) {
		AppMCTime = appMCTime;
	}

	public String getAppMCType() {
		return AppMCType;
	}

	public void setAppMCType(String appMCType) {
		AppMCType = appMCType;
	}

	public String getAppMCTypeName() {
		return AppMCTypeName;
	}

	public void setAppMCTypeName(String appMCTypeName) {
		AppMCTypeName = appMCTypeName;
	}

	public boolean isHasSignUp() {
		return hasSignUp;
	}

	public void setHasSignUp(boolean hasSignUp) {
		this.hasSignUp = hasSignUp;
	}

	public ApplyActivityUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(ApplyActivityUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public boolean isPass() {
		return isPass;
	}

	public void setPass(boolean isPass) {
		this.isPass = isPass;
	}

	public int getAppMCIsSingleChoice() {
		return AppMCIsSingleChoice;
	}

	public void setAppMCIsSingleChoice(String appMCIsSingleChoice) {
		// Integer.valueOf throws NumberFormatException for null or non-numeric text, and the
		// stored value then stays as it was.
		int result=Integer.valueOf(appMCIsSingleChoice);
		AppMCIsSingleChoice = result;
	}

	public String getAppMCChoiceOption() {
		return AppMCChoiceOption;
	}

	public void setAppMCChoiceOption(String appMCChoiceOption) {
		AppMCChoiceOption = appMCChoiceOption;
	}	
}
