/*
 * Pairs today's full WeatherVo with a list of shorter WeatherSimpleVo entries for the coming days.
 */
package com.zalneno.smw.model;

import java.util.List;

public class WeatherInfoRESModel {
	private WeatherVo today;
	private List<WeatherSimpleVo> nextFewDays;

	public WeatherVo getToday() {
		return today;
	}

	public void setToday(WeatherVo today) {
		this.today = today;
	}

	public List<WeatherSimpleVo> getNextFewDays() {
		return nextFewDays;
	}

	public void setNextFewDays(List<WeatherSimpleVo> nextFewDays) {
		this.nextFewDays = nextFewDays;
	}

	/**
	 * Builds on each part's own toString: the list prints its elements in order, and unset parts
	 * show as null.
	 */
	@Override
	public String toString() {
		return "WeatherInfoRESModel [today=" + today + ", nextFewDays="
				+ nextFewDays + "]";
	}

}
