package com.zalneno.smw.model;

/**
 * 未来几天的天气状况
 *
 */
public class WeatherSimpleVo {
	/**
	 * Dates and temperatures are strings; parse them before comparing or doing arithmetic.
	 */
	private String weatherDate;// 天气日期
	private String weather;// 天气状况
	private String weatherIcon;// 天气状况图标
	private String temperatureHigh;// 最高气温
	private String temperatureLow;// 最低气温

	public String getWeatherDate() {
		return weatherDate;
	}

	public String getWeather() {
		return weather;
	}

	public String getWeatherIcon() {
		return weatherIcon;
	}

	public String getTemperatureHigh() {
		return temperatureHigh;
	}

	public String getTemperatureLow() {
		return temperatureLow;
	}

	@Override
	public String toString() {
		return "WeatherSimpleVo [weatherDate=" + weatherDate + ", weather=" + weather
				+ ", weatherIcon=" + weatherIcon + ", temperatureHigh=" + temperatureHigh
				+ ", temperatureLow=" + temperatureLow + "]";
	}
}
