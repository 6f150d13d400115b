/*
 * Holds one day's weather report for a site: conditions, icon, current, high and low temperatures,
 * wind, air quality and several life indices, each index paired with a text description. Every
 * value is a String kept as received, with one getter and setter per field and a toString that
 * prints them all.
 */
package com.zalneno.smw.model;

/**
 * 今天的天气状况
 *
 */
public class WeatherVo {
	/**
	 * Every field is a String that starts null. The class neither parses nor checks any value, so
	 * callers convert temperatures or index values themselves and must handle null.
	 */
	private String siteid;// 地市ID
	private String weatherDate;// 天气日期
	private String weather;// 天气状况
	private String weatherIcon;// 天气状况图标
	/**
	 * The actual, high and low temperatures are separate strings, so nothing ensures low is at
	 * most high. Comparing them as text gives the wrong order; for example, "9" sorts after "10".
	 */
	private String temperatureActual;// 实时气温
	/**
	 * The spelling windDerection carries into its getter and setter, so any code or data that goes
	 * by property name must use that spelling.
	 */
	private String windDerection;// 风向
	private String windScale;// 风力描述
	private String temperatureHigh;// 最高气温
	private String temperatureLow;// 最低气温
	/**
	 * Index values are held as text, and the class enforces no range for them.
	 */
	private String airIndex;// 空气质量指数
	/**
	 * Each index from ultravioletIndex to dressIndex has a matching Instruction field; the two are
	 * set separately, and nothing keeps them in step.
	 */
	private String ultravioletIndex;// 紫外线强度指数
	private String ultravioletInstruction;// 紫外线强度文字描述
	private String sportsIndex;// 运动指数
	private String sportsInstruction;// 运动文字描述
	private String catchColdIndex;// 感冒指数
	private String catchColdInstruction;// 感冒文字描述
	private String tourIndex;// 旅游指数
	private String tourInstruction;// 旅游文字描述
	private String carIndex;// 洗车指数
	private String carInstruction;// 洗车文字描述
	private String dressIndex;// 穿衣指数
	private String dressInstruction;// 穿衣文字描述

	
	/**
	 * Accessors read and write the fields directly, with no copying or conversion; a setter given
	 * null stores null.
	 */
	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getWeatherDate() {
		return weatherDate;
	}

	public void setWeatherDate(String weatherDate) {
		this.weatherDate = weatherDate;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWeatherIcon() {
		return weatherIcon;
	}

	public void setWeatherIcon(String weatherIcon) {
		this.weatherIcon = weatherIcon;
	}

	public String getTemperatureActual() {
		return temperatureActual;
	}

	public void setTemperatureActual(String temperatureActual) {
		this.temperatureActual = temperatureActual;
	}

	public String getWindDerection() {
		return windDerection;
	}

	public void setWindDerection(String windDerection) {
		this.windDerection = windDerection;
	}

	public String getWindScale() {
		return windScale;
	}

	public void setWindScale(String windScale) {
		this.windScale = windScale;
	}

	public String getTemperatureHigh() {
		return temperatureHigh;
	}

	public void setTemperatureHigh(String temperatureHigh) {
		this.temperatureHigh = temperatureHigh;
	}

	public String getTemperatureLow() {
		return temperatureLow;
	}

	public void setTemperatureLow(String temperatureLow) {
		this.temperatureLow = temperatureLow;
	}

	public String getAirIndex() {
		return airIndex;
	}

	public void setAirIndex(String airIndex) {
		this.airIndex = airIndex;
	}

	public String getUltravioletIndex() {
		return ultravioletIndex;
	}

	public void setUltravioletIndex(String ultravioletIndex) {
		this.ultravioletIndex = ultravioletIndex;
	}

	public String getUltravioletInstruction() {
		return ultravioletInstruction;
	}

	public void setUltravioletInstruction(String ultravioletInstruction) {
		this.ultravioletInstruction = ultravioletInstruction;
	}

	public String getSportsIndex() {
		return sportsIndex;
	}

	public void setSportsIndex(String sportsIndex) {
		this.sportsIndex = sportsIndex;
	}

	public String getSportsInstruction() {
		return sportsInstruction;
	}

	public void setSportsInstruction(String sportsInstruction) {
		this.sportsInstruction = sportsInstruction;
	}

	public String getCatchColdIndex() {
		return catchColdIndex;
	}

	public void setCatchColdIndex(String catchColdIndex) {
		this.catchColdIndex = catchColdIndex;
	}

	public String getCatchColdInstruction() {
		return catchColdInstruction;
	}

	public void setCatchColdInstruction(String catchColdInstruction) {
		this.catchColdInstruction = catchColdInstruction;
	}

	public String getTourIndex() {
		return tourIndex;
	}

	public void setTourIndex(String tourIndex) {
		this.tourIndex = tourIndex;
	}

	public String getTourInstruction() {
		return tourInstruction;
	}

	public void setTourInstruction(String tourInstruction) {
		this.tourInstruction = tourInstruction;
	}

	public String getCarIndex() {
		return carIndex;
	}

	public void setCarIndex(String carIndex) {
		this.carIndex = carIndex;
	}

	public String getCarInstruction() {
		return carInstruction;
	}

	public void setCarInstruction(String carInstruction) {
		this.carInstruction = carInstruction;
	}

	public String getDressIndex() {
		return dressIndex;
	}

	public void setDressIndex(String dressIndex) {
		this.dressIndex = dressIndex;
	}

	public String getDressInstruction() {
		return dressInstruction;
	}

	public void setDressInstruction(String dressInstruction) {
		this.dressInstruction = dressInstruction;
	}

	/**
	 * Lists all 22 fields in declaration order and writes unset ones as null; a new field must be
	 * added here too or it won't show.
	 */
	@Override
	public String toString() {
		return "WeatherVo [siteid=" + siteid + ", weatherDate=" + weatherDate
				+ ", weather=" + weather + ", weatherIcon=" + weatherIcon
				+ ", temperatureActual=" + temperatureActual
				+ ", windDerection=" + windDerection + ", windScale="
				+ windScale + ", temperatureHigh=" + temperatureHigh
				+ ", temperatureLow=" + temperatureLow + ", airIndex="
				+ airIndex + ", ultravioletIndex=" + ultravioletIndex
				+ ", ultravioletInstruction=" + ultravioletInstruction
				+ ", sportsIndex=" + sportsIndex + ", sportsInstruction="
				+ sportsInstruction + ", catchColdIndex=" + catchColdIndex
				+ ", catchColdInstruction=" + catchColdInstruction
				+ ", tourIndex=" + tourIndex + ", tourInstruction="
				+ tourInstruction + ", carIndex=" + carIndex
				+ ", carInstruction=" + carInstruction + ", dressIndex="
				+ dressIndex + ", dressInstruction=" + dressInstruction + "]";
	}

}
