/*
 * Serializable area record with public fields and matching accessors, filled either by setters or
 * from a ksoap2 SoapObject. The SOAP constructor reads each named property as a string and passes
 * it through validateValue. Empty text and the "anyType{}" placeholder therefore arrive as null.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * @ClassName: AreaInfo
 */
public class AreaInfo implements Serializable {

	private static final long serialVersionUID = 3260481983895516956L;
	public String AreaID;
	public String AreaParentID;
	public String AreaName;
	public String AreaServerID;
	public boolean AreaIsCity;
	public String AreaUpdateTime;
	
	
	public AreaInfo() {
		super();
	}
	
	/**
	 * <带参构造函数soapObj>
	 * @param soapObj
	 * @throws Exception
	 */
	public AreaInfo(SoapObject soapObj) throws Exception {
        // Null input is rejected with a RuntimeException before any property is read.
        if (soapObj == null) {
            throw new RuntimeException("SoapObj is null");
        }
        this.AreaID = this.validateValue(soapObj.getPropertyAsString("AreaID"));
        this.AreaParentID = this.validateValue(soapObj.getPropertyAsString("AreaParentID"));
        this.AreaName = this.validateValue(soapObj.getPropertyAsString("AreaName"));
        this.AreaServerID = this.validateValue(soapObj.getPropertyAsString("AreaServerID"));
        // Boolean.valueOf gives true only for "true" in any letter case. "1", "yes" and a null
        // from validateValue all give false.
        this.AreaIsCity = Boolean.valueOf(this.validateValue(soapObj.getPropertyAsString("AreaIsCity")));
        this.AreaUpdateTime = this.validateValue(soapObj.getPropertyAsString("AreaUpdateTime"));
    }


	public String getAreaID() {
		return AreaID;
	}

	public void setAreaID(String areaID) {
		AreaID = areaID;
	}

	public String getAreaParentID() {
		return AreaParentID;
	}

	public void setAreaParentID(String areaParentID) {
		AreaParentID = areaParentID;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public String getAreaServerID() {
		return AreaServerID;
	}

	public void setAreaServerID(String areaServerID) {
		AreaServerID = areaServerID;
	}

	public boolean isAreaIsCity() {
		return AreaIsCity;
	}

	public void setAreaIsCity(boolean areaIsCity) {
		AreaIsCity = areaIsCity;
	}

	public String getAreaUpdateTime() {
		return AreaUpdateTime;
	}

	public void setAreaUpdateTime(String areaUpdateTime) {
		AreaUpdateTime = areaUpdateTime;
	}
	
	/**
	 * Unlike Advertisement.validateStr, the placeholder match here is case-sensitive, so
	 * "ANYTYPE{}" is kept as it is.
	 */
	private String validateValue(String str) {
        return str == null || "".equals(str) || "anyType{}".equals(str) ? null : str;
    }
	
	
}
