package com.brirolor.phone.u9.gateway.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * One alarm record from SearchWarLog. Text fields are null where the reply is empty; the time is
 * required. LogPicturePath holds one child element per picture URL, and an empty one means the
 * record has no picture.
 */
public class WarLog implements Serializable {
	private static final long serialVersionUID = 1L;
	private String logRoomAddress;
	private String logDevName;
	private Date logDateTime;
	private String logPhoneNo;
	private String logMessage;
	private String[] logPicturePath;
	private String logVideoPath;
	/** The list thumbnail once downloaded; not carried when the record is serialized. */
	private transient Bitmap bitmap;

	/**
	 * Throws when soapObj is null, a property is missing or LogDateTime does not parse.
	 */
	public WarLog(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.logRoomAddress = validateValue(soapObj.getPropertyAsString("LogRoomAddress"));
		this.logDevName = validateValue(soapObj.getPropertyAsString("LogDevName"));
		// Same text form as the other service dates, read in the device's time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		this.logDateTime = format.parse(validateValue(soapObj.getPropertyAsString("LogDateTime")));
		this.logPhoneNo = validateValue(soapObj.getPropertyAsString("LogPhoneNo"));
		this.logMessage = validateValue(soapObj.getPropertyAsString("LogMessage"));
		Object pictures = soapObj.getProperty("LogPicturePath");
		if (pictures instanceof SoapObject && ((SoapObject) pictures).getPropertyCount() > 0) {
			SoapObject list = (SoapObject) pictures;
			this.logPicturePath = new String[list.getPropertyCount()];
			for (int i = 0; i < logPicturePath.length; i++) {
				Object path = list.getProperty(i);
				this.logPicturePath[i] = path == null ? null : validateValue(path.toString());
			}
		}
		this.logVideoPath = validateValue(soapObj.getPropertyAsString("LogVideoPath"));
	}

	public String getLogRoomAddress() {
		return logRoomAddress;
	}

	public String getLogDevName() {
		return logDevName;
	}

	public Date getLogDateTime() {
		return logDateTime;
	}

	public String getLogPhoneNo() {
		return logPhoneNo;
	}

	public String getLogMessage() {
		return logMessage;
	}

	public String[] getLogPicturePath() {
		return logPicturePath;
	}

	public String getLogVideoPath() {
		return logVideoPath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Maps null, "" and "anyType{}", ksoap2's text for an empty element, to null.
	 */
	private String validateValue(String str) {
		if (str == null || "".equals(str) || "anyType{}".equals(str))
			return null;
		else
			return str;
	}
}
