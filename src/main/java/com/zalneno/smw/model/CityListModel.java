/*
 * Serializable city record with private fields and plain getters and setters that store values
 * unchanged. Equality depends only on the city code, so two records with the same code but
 * different names, keys or levels are equal.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

/**
 * 微政务城市列表模型类
 */
public class CityListModel implements Serializable {
	
	private static final long serialVersionUID = 4747404389545180823L;

	private String mCityCode;
	
	private String mCityName;
	
	/**
	 * Stored as an int, so a level that was never set reads 0.
	 */
	private int    mLevel;
	
	private String mCityNameKey;
	
	private String mAppKey;
	
	private String mAppID;
	
	private String mServiceTel;
	
	private String mOpenState;
	
	/**
	 * Returns <code>true</code> if the object is a CityListModel and has the same city code as this one.
	 */
	@Override
	public boolean equals(Object object) {
		// Calls getCityCode on the argument and compares it with this record's code; no other
		// field is checked.
		return object instanceof CityListModel 
				&& ((CityListModel) object).getCityCode().equals(getCityCode());
		
	}
	
	/**
	 * Only code, service tel, name and level appear; app id, app key, name key and open state are
	 * omitted.
	 */
	public String toString(){
		String result = "";
		result += "mCityCode = " + mCityCode +" ";
		result += "mServiceTel = " + mServiceTel +" ";
		result += "mCityName = " + mCityName +" ";
		result += "mLevel = " + mLevel +" ";
		return result;
	}  

	public String getCityCode() {
		return mCityCode;
	}

	public void setCityCode(String cityCode) {
		this.mCityCode = cityCode;
	}

	public String getCityName() {
		return mCityName;
	}

	public void setCityName(String cityName) {
		this.mCityName = cityName;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		this.mLevel = level;
	}

	public String getCityNameKey() {
		return mCityNameKey;
	}

	public void setCityNameKey(String cityNameKey) {
		this.mCityNameKey = cityNameKey;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public void setAppKey(String appKey) {
		this.mAppKey = appKey;
	}

	public String getAppID() {
		return mAppID;
	}

	public void setAppID(String appID) {
		this.mAppID = appID;
	}

	public String getServiceTel() {
		return mServiceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.mServiceTel = serviceTel;
	}

	public String getOpenState() {
		return mOpenState;
	}

	public void setOpenState(String openState) {
		this.mOpenState = openState;
	}
}
