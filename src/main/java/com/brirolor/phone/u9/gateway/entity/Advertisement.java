/*
 * Holds one advertisement record, filled either by setters or by parsing a ksoap2 SoapObject. In
 * that case the AD_* properties supply title, id, area number, download link, click link, type and
 * edit time. Blank text and the "anyType{}" placeholder become null through validateStr. A decoded
 * image can be kept on the object through getB and setB. Fields marked transient, such as the
 * download link, server address, tag and local file, are not written when the object is
 * serialized.
 */
package com.brirolor.phone.u9.gateway.entity;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * @ClassName: Advertisement
 */
public class Advertisement implements Serializable {
	private static final long serialVersionUID = -2692878690078116056L;
	private String advId;
	private String title;
	private String advUrl;// 点击广告连接网址
	private int areaNum;// -1：全局广告,另外代表小区编号
	private String areaNumStr;
	private String fileName;// 文件名称
	private transient String advDownUrl;// 广告资源连接地址
	private String type;// 类型
	private transient String serIp;
	/**
	 * Serialized and compared in equals, so it must be set before two ads are compared.
	 */
	private Date lastModified;
	private transient int tag;
	private transient File advFile;
	private Bitmap bitmap;

	public Bitmap getB() {
		return bitmap;
	}

	// 设置Bitmap。
	public void setB(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Leaves every field at its default, for filling through setters.
	 */
	public Advertisement() {
	}

	/**
	 * <解析获得对象>
	 * 
	 * @param soapObject
	 */
	@SuppressWarnings("unused")
	public Advertisement(SoapObject soapObject) {
		// Null input fails here with a message, instead of at the first getProperty call.
		if (soapObject == null) {
			throw new NullPointerException("soapObject对象为空!");
		}
		this.title = validateStr(soapObject.getProperty("AD_Name").toString());
		// 获得广告Id
		this.advId = validateStr(soapObject.getProperty("AD_ID").toString());
		try {
			// The raw area text is kept without validateStr. A parse failure, for example on
			// "anyType{}", is swallowed and leaves areaNum at 0.
			areaNumStr = soapObject.getProperty("AD_DevID").toString();
			if (areaNumStr != null) {
				this.areaNum = Integer.parseInt(areaNumStr);
			}
		} catch (Exception e) {

		}
		this.advDownUrl = validateStr(soapObject.getProperty("AD_PicPath")
				.toString());
		this.advUrl = validateStr(soapObject.getProperty("AD_PicLink")
				.toString());
		this.type = validateStr(soapObject.getProperty("AD_Type").toString());// 类型
		String dataStr = validateStr(soapObject.getProperty("AD_EditDate")
				.toString());
		// Expects a date and a time joined by a literal T. A string that does not match is logged,
		// and lastModified stays null.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		if (dataStr != null) {
			try {
				this.lastModified = format.parse(dataStr);
			} catch (ParseException e) {
				Log.e(Advertisement.class.getSimpleName(),
						"服务器返回时间格式错误\n" + e.toString());
			}
		}

	}

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public String getAdvDownUrl() {
		return advDownUrl;
	}

	public void setAdvDownUrl(String advDownUrl) {
		this.advDownUrl = advDownUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String fileType) {
		this.type = fileType;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date date) {
		this.lastModified = date;
	}

	public String getSerIp() {
		return serIp;
	}

	public void setSerIp(String serIp) {
		this.serIp = serIp;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAdvUrl() {
		return advUrl;
	}

	public void setAdvUrl(String fileUrl) {
		this.advUrl = fileUrl;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getAreaNum() {
		return areaNum;
	}

	public void setAreaNum(int areaNum) {
		this.areaNum = areaNum;
	}

	public File getAdvFile() {
		return advFile;
	}

	public void setAdvFile(File advFile) {
		this.advFile = advFile;
	}

	@Override
	public boolean equals(Object obj) {
		// Two ads match when id, edit time and area number are all equal, so a re-edited ad with a
		// later time counts as different. If any of them differ, the result falls back to
		// identity.
		if (obj != null && (obj instanceof Advertisement)) {
			Advertisement adv = (Advertisement) obj;
			if (advId.equals(adv.advId) && lastModified.equals(adv.lastModified)
					&& areaNum == adv.areaNum) {
				return true;
			}
		}
		return super.equals(obj);
	}

	/**
	 * Returns null for null, empty text or "anyType{}" in any letter case; for example,
	 * "ANYTYPE{}" gives null. Every other string comes back unchanged.
	 */
	public String validateStr(String str) {
		return str == null || "".equals(str) || str.equalsIgnoreCase("anyType{}") ? null
				: str;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "Advertisement [advId=" + advId + ", title=" + title
				+ ", areaNum=" + areaNum + ", fileName=" + fileName
				+ ", advDownUrl=" + advDownUrl
				+ ", type=" + type + ", lastModified="
				+ lastModified + "]";
	}

	public String getAreaNumStr() {
		return areaNumStr;
	}

	public void setAreaNumStr(String areaNumStr) {
		this.areaNumStr = areaNumStr;
	}

}
