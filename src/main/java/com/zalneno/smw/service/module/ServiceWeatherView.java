/*
 * Fills a weather strip from a Params snapshot. The service item, info lines, temperature, vehicle
 * restriction, air index and icon are pushed into a WeatherStubView, which owns the widget tree
 * that getView returns. initViews picks the stub's constructor depending on whether a root view
 * was supplied. Passing null to fillData clears every field. Params has value equality, so callers
 * can compare snapshots.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.CommonUtil;

public class ServiceWeatherView extends AbsServiceView {

	public ServiceWeatherView(Context context, String from) {
		super(context, from);
		initViews();
	}
	
	public ServiceWeatherView(View root, String from) {
		super(root, from);
		initViews();
	}

	/**
	 * Style 17 matches the factory type that builds this view. equals and hashCode cover the same
	 * nine fields and both leave out info2, so two snapshots that differ only in info2 count as
	 * equal.
	 */
	public static class Params extends CachedGroupView.ServiceViewStyle{
		public QueryServiceGroupResponse.GroupResponse item, service;
		public String info1, info2, info3, weather, temperature, weatherIocn, vehicleLimit, airIndex;
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((item == null) ? 0 : item.hashCode());
			result = prime * result + ((service == null) ? 0 : service.hashCode());
			result = prime * result + ((info1 == null) ? 0 : info1.hashCode());
			result = prime * result + ((info3 == null) ? 0 : info3.hashCode());
			result = prime * result + ((temperature == null) ? 0 : temperature.hashCode());
			result = prime * result + ((vehicleLimit == null) ? 0 : vehicleLimit.hashCode());
			result = prime * result + ((weather == null) ? 0 : weather.hashCode());
			result = prime * result + ((weatherIocn == null) ? 0 : weatherIocn.hashCode());
			result = prime * result + ((airIndex == null) ? 0 : airIndex.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Params other = (Params) obj;
			if (!CommonUtil.equals(info1, other.info1)) {
				return false;
			}else if (!CommonUtil.equals(info3, other.info3)) {
				return false;
			}else if (!CommonUtil.equals(weather, other.weather)) {
				return false;
			}else if (!CommonUtil.equals(temperature, other.temperature)) {
				return false;
			}else if (!CommonUtil.equals(weatherIocn, other.weatherIocn)) {
				return false;
			}else if (!CommonUtil.equals(vehicleLimit, other.vehicleLimit)) {
				return false;
			}else if (!CommonUtil.equals(airIndex, other.airIndex)) {
				return false;
			}else if (!CommonUtil.equals(item, other.item)) {
				return false;
			}else if(!CommonUtil.equals(service, other.service)){
				return false;
			}
			
			return true;
		}

		@Override
		public int getServiceViewStyle() {
			return 17;
		}
	}
	
	WeatherStubView weatherStubView;

	@Override
	public void fillData(Object data, int screenwidth) {
			
			if (data != null) {
				Params params = (Params)data;
				weatherStubView.setService(params.service);
				weatherStubView.setInfo12(params.info1, "");
				// The third line joins info3 and airIndex with a space, so "Light rain" and "AQI
				// 40" show as "Light rain AQI 40".
				weatherStubView.setInfo3(params.info3 + " " + params.airIndex);
				weatherStubView.setXianxing(params.vehicleLimit);
				// A degree sign is appended, so "25" shows as "25°".
				weatherStubView.setTemperature(params.temperature + "°");
				// USE_WEATHER_NAME chooses whether the icon lookup is keyed by the weather text or
				// by the icon code.
				weatherStubView.setIcon(MyHomePageFragment.getWeatherIcon(MyHomePageFragment.USE_WEATHER_NAME ? params.weather : params.weatherIocn));
			}else {
				// Null data resets every text to empty and the icon to 0.
				weatherStubView.setService(null);
				weatherStubView.setInfo12("",""); 
				weatherStubView.setInfo3("");
				weatherStubView.setXianxing("");
				weatherStubView.setTemperature("");
				weatherStubView.setIcon(0);
			}
		}
	
	@Override
	public View getView() {
		// The widget comes from the stub, not from the root held by the base class.
		return weatherStubView.root;
	}

	@Override
	protected void initViews() {
		// Without a root the stub builds its own views through the fragment; otherwise it binds to
		// the given root.
		if (root == null) {
			weatherStubView = new WeatherStubView(fragment, true);
		}else {
			weatherStubView = new WeatherStubView(root);
		}
	}
}
