/*
 * Shows a weather detail screen with today's conditions and the four days after it, built from a
 * five-day forecast JSON that is cached in shared preferences and refreshed through
 * PublicServiceProxy. onCreateView inflates root. findView then builds the TodayInfo and NextDay
 * view holders, which look up views in root, so it needs onCreateView to have run first. findView
 * draws the cached forecast and fetches a new one when the stored date is not today. The refresh
 * button spins the title icon and asks for current conditions only. mHandler caches that result
 * under CURRENT_* keys, and setupViewData prefers those keys over the forecast's own values for
 * today.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.WeatherInfoRESModel;
import com.zalneno.smw.model.WeatherSimpleVo;
import com.zalneno.smw.model.WeatherVo;
import com.zalneno.smw.proxy.PublicServiceProxy;
import com.zalneno.smw.service.module.ServiceOnClickLinstener;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 天气详情
 */
public class WeatherFragment extends BaseFragment {

	/**
	 * Created in findView; the network callbacks and animation listener use it to put back the
	 * static refresh icon.
	 */
	TitleView titleView;
	View root;
	/**
	 * Holders 0 to 3 show forecast entries 1 to 4; they are created in findView after root exists.
	 */
	final NextDay[] nextDays = new NextDay[4];
	TodayInfo info;
	/**
	 * Read by TodayInfo.setupService when findView runs, so setService has to be called before
	 * that to have any effect.
	 */
	private QueryServiceGroupResponse.GroupResponse service;
	List<View> weather_infos = new ArrayList<View>();

	public void setService(QueryServiceGroupResponse.GroupResponse service) {
		this.service = service;
	}

	/**
	 * A weak reference lets the single cached fragment be garbage collected; getOrCreateInstance
	 * then creates and remembers a new one.
	 */
	private static WeakReference<WeatherFragment> instance;

	public static WeatherFragment getOrCreateInstance() {
		WeatherFragment wf = null;
		if (instance != null) wf = instance.get();
		if (wf == null) {
			wf = new WeatherFragment();
			instance = new WeakReference<WeatherFragment>(wf);
		}
		return wf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageLoader.getInstance().stop();
		// Inflation is tried up to 10 times. Each OutOfMemoryError clears root and requests a GC
		// before the next try. If all 10 fail, root is still null and the error is thrown again
		// below.
		int t = 10;
		for (int i = 0; i < t; i++) {
			boolean exp = false;

			try {
				root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("weather_fragment"), container, false);

			} catch (OutOfMemoryError e) {
				exp = true;
				root = null;
				System.gc();
			}
			if (!exp) break;
		}
		if (root == null) throw new OutOfMemoryError("Loading ResUtil.getResofR(mContext).getLayout(\"weather_fragment\") failed!");
		// Built once per fragment: 5 full turns (1800 degrees) about the view's centre in 3000 ms.
		// A repeat count of 1 plays it twice, so about 6 s in all.
		if (mRefreshAnimation == null) {
			mRefreshAnimation = new RotateAnimation(0, 360 * 5, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mRefreshAnimation.setDuration(1000 * 3);
			mRefreshAnimation.setRepeatCount(1);
			mRefreshAnimation.setRepeatMode(Animation.INFINITE);
			mRefreshAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// When the animation ends it puts the refresh icon back, so the spinner stops even
				// if no response ever arrives.
				@Override
				public void onAnimationEnd(Animation animation) {
					titleView.getRightButton().clearAnimation();
					titleView.setRightResource(ResUtil.getResofR(mContext).getDrawable("weather_refresh"));
				}
			});
		}

		// Built once. The same placeholder drawable covers loading, empty URI and failure. RGB_565
		// uses 2 bytes per pixel instead of ARGB_8888's 4.
		if (options == null) {
			default_image_res = ResUtil.getResofR(mContext).getDrawable("illegal_query_ic");
			options =
				new DisplayImageOptions.Builder()
					.showImageOnLoading(default_image_res)
					.showImageForEmptyUri(default_image_res)
					.showImageOnFail(default_image_res)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		
		setFragmentYouMengTongJi("天气详情");
		
		return root;
	}

	private DisplayImageOptions options;
	private int default_image_res;

	/**
	 * Fetches the five-day forecast. On success it stores the raw JSON and today's date, parses
	 * the JSON with Gson and renders it on the UI thread. On failure it only restores the refresh
	 * icon.
	 */
	void refreshWeatherInformation() {
		boolean networkStatus = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
		if (networkStatus == false) {
			DialogUtil.toast(mContext, "网络未连接，请稍后再试");
		} else {

			String cityid = SpUtils.getStringToSp(mContext,
					"selected_city_code");

			PublicServiceProxy.getInstance(mContext).getFiveDaysWeatherInfos(
					cityid, new PublicServiceProxy.WeatherInfoCallback() {

						@Override
						public void onSuccess(final String jsonString) {
							// The callback can arrive after the fragment has detached;
							// getActivity() is then null and the result is dropped without being
							// cached.
							final Activity activity = getActivity();
							if (activity == null) return;
							// The JSON and date are saved before parsing, so whatever the server
							// returned is what findView reloads next time, even if Gson rejects
							// it.
							SpUtils.putValueToSp(activity,
									"five_day_weather_data", jsonString);
							String currentdate = DateUtil.getCurrentDateStr();
							SpUtils.putValueToSp(activity,
									"five_day_weather_datetime", currentdate);

							try {
								final WeatherInfoRESModel response = gson
										.fromJson(jsonString,
												WeatherInfoRESModel.class);

								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Panels are shown first because findView hides them when
										// no cached forecast existed.
										showWeatherInfos();
										titleView.getRightButton().clearAnimation();
										titleView.setRightResource(ResUtil.getResofR(mContext).getDrawable("weather_refresh"));
										setupViewData(response);
									}
								});

							} catch (Exception e) {
								Log.e("BaseAgent",
										e.toString());

							}
						}

						@Override
						public void onFailed(String info) {
							Log.e("Weather", info);
							final Activity activity = getActivity();
							if (activity == null) return;
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									titleView.getRightButton().clearAnimation();
									titleView.setRightResource(ResUtil
											.getResofR(mContext)
											.getDrawable("weather_refresh"));

								}
							});

						}
					});
		}

	}

	private Gson gson = new Gson();
	RotateAnimation mRefreshAnimation;

	/**
	 * Fetches only the current conditions, not the forecast. When offline it stops the spinner
	 * started by the refresh click. Otherwise the result is passed to mHandler as message 1
	 * (success with the result) or 2 (failure).
	 */
	public void queryWeatherInfo() {
		boolean networkStatus = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
		if (networkStatus == false) {
			DialogUtil.toast(mContext, "网络未连接，请稍后再试");
			titleView.getRightButton().clearAnimation();
			titleView.setRightResource(ResUtil.getResofR(mContext).getDrawable("weather_refresh"));
		} else {

		String cityid = SpUtils.getStringToSp(mContext, "selected_city_code");
		PublicServiceProxy.getInstance(getActivity()).
				getWeatherInfo(cityid, new PublicServiceProxy.GetWeatherInfoCallback() {

					@Override
					public void onSuccess(final Object result) {
						// Sending a message hands processing to the handler's thread, so views are
						// touched there rather than on the callback's thread.
						mHandler.obtainMessage(1, result).sendToTarget();
					}

					@Override
					public void onFailed(String errorMsg) {
						mHandler.obtainMessage(2).sendToTarget();
					}
				});

		}

	}

	private final static int GET_WEATHER_SUCCESS = 1;
	private final static int GET_WEATHER_FAILD = 2;
	/**
	 * Created without an explicit Looper, so it is bound to the looper of the thread that
	 * constructed the fragment.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_WEATHER_SUCCESS:
					titleView.getRightButton().clearAnimation();
					titleView.setRightResource(ResUtil.getResofR(mContext).getDrawable("weather_refresh"));
					try {

						// The result's text is parsed as JSON. optString gives "" for a missing
						// key. Any exception, including one from a null msg.obj, is swallowed
						// after the icon reset.
						JSONObject object = new JSONObject(msg.obj.toString());

						String weather = object.optString("weather");
						String temperature = object.optString("temperature");
						String weatherIocn = object.optString("weatherIocn");
						String vehicleLimit = object.optString("vehicleLimit");
						// 缓存查询结果
						SpUtils.putValueToSp(WeatherFragment.this.getActivity(), "CURRENT_WEATHER", weather);
						SpUtils.putValueToSp(WeatherFragment.this.getActivity(), "CURRENT_TEMPERATURE", temperature);
						SpUtils.putValueToSp(WeatherFragment.this.getActivity(), "CURRENT_WEATHER_ICON", weatherIocn);
						SpUtils.putValueToSp(WeatherFragment.this.getActivity(), "CURRENT_VEHICLE_LIMIT", vehicleLimit);

						if (!TextUtils.isEmpty(temperature)) {
							info.setTemperature(temperature + "°");
						}

						if (!TextUtils.isEmpty(weatherIocn)) {
							// USE_WEATHER_NAME decides whether the icon is looked up by the
							// weather text or by the icon code.
							info.setIcon(MyHomePageFragment.getWeatherIcon(USE_WEATHER_NAME ? weather : weatherIocn));
						}

						// An empty vehicleLimit makes setTraffic show the no-restriction text.
						info.setTraffic(vehicleLimit);
					} catch (Exception e) {
					}
					break;
				case GET_WEATHER_FAILD:
					titleView.getRightButton().clearAnimation();
					titleView.setRightResource(ResUtil.getResofR(mContext).getDrawable("weather_refresh"));
					break;

			}
		}
	};
	static private final boolean USE_WEATHER_NAME = MyHomePageFragment.USE_WEATHER_NAME;
	/**
	 * The model must have a today entry whose date splits on '-' into at least three parts; parts
	 * 1 and 2 form the "month/day  今天" title. It must also have at least five next-day entries.
	 */
	protected void setupViewData(WeatherInfoRESModel model) {

		WeatherVo today = model.getToday();

		String tempe = today.getTemperatureActual() + "°";
		String[] tokens = today.getWeatherDate().split("-");
		Log.i("Weather", tempe);
		info.setTitle(tokens[1] + "/" + tokens[2] + "  今天");
		String weather = SpUtils.getStringToSp(WeatherFragment.this.getActivity(), "CURRENT_WEATHER");
		String temperature = SpUtils.getStringToSp(WeatherFragment.this.getActivity(), "CURRENT_TEMPERATURE");
		String weatherIocn = SpUtils.getStringToSp(WeatherFragment.this.getActivity(), "CURRENT_WEATHER_ICON");
		String vehicleLimit = SpUtils.getStringToSp(WeatherFragment.this.getActivity(), "CURRENT_VEHICLE_LIMIT");

		info.setTraffic(vehicleLimit);
		// If a current-conditions query has cached a non-empty CURRENT_WEATHER, its temperature
		// and icon win. Otherwise the forecast's actual temperature and icon are used. Only the
		// weather text is tested, not the temperature.
		if (weather.length() > 0) {
			info.setTemperature(temperature + "°");
			info.setIcon(MyHomePageFragment.getWeatherIcon(USE_WEATHER_NAME ? weather : weatherIocn));
		} else {
			info.setTemperature(tempe);
			info.setIcon(MyHomePageFragment.getWeatherIcon(USE_WEATHER_NAME ? today.getWeather() :
																				  today.getWeatherIcon()));
		}
		// High is passed as the first argument and low as the second, so high 30 and low 20
		// produce "30°/20°".
		info.setInfo1(today.getWeather() + " " + getRangeTemperature(today.getTemperatureHigh(), today.getTemperatureLow()));
		info.setInfo2(today.getWindDerection() + " " + today.getWindScale());
		info.setInfo3("空气质量 " + today.getAirIndex() + " " + getAirClass(today.getAirIndex()));

		// Entry 0 of the next-days list is skipped. A list shorter than 5 throws
		// IndexOutOfBoundsException here.
		setupNextDay(nextDays[0], model.getNextFewDays().get(1));
		setupNextDay(nextDays[1], model.getNextFewDays().get(2));
		setupNextDay(nextDays[2], model.getNextFewDays().get(3));
		setupNextDay(nextDays[3], model.getNextFewDays().get(4));

	}

	/**
	 * Maps an air index to a class by thresholds: below 50 is 优, 50–99 良, 100–149 轻度污染, 150–199
	 * 中度污染, 200–299 重度污染, and 300 or more 严重污染. For example, 75 gives 良 and any negative value
	 * gives 优. An empty string gives "". Non-numeric text throws NumberFormatException.
	 */
	public static String getAirClass(String airindex) {
		String airclass = "";
		if (!airindex.isEmpty()) {
			int index = Integer.parseInt(airindex);

			if (index < 50) {
				airclass = "优";
			} else if (index >= 50 && index < 100) {
				airclass = "良";
			} else if (index >= 100 && index < 150) {
				airclass = "轻度污染";
			} else if (index >= 150 && index < 200) {
				airclass = "中度污染";
			} else if (index >= 200 && index < 300) {
				airclass = "重度污染";
			} else {
				airclass = "严重污染";
			}
		}
		return airclass;
	}

	/**
	 * Joins the two values as "first°/second°". If one of them is empty, only the other is
	 * returned with "°"; if both are empty, the result is "". For example, ("", "18") gives "18°".
	 */
	public static String getRangeTemperature(String min, String max) {
		boolean isLowBlank = TextUtils.isEmpty(min);
		boolean ishighBlank = TextUtils.isEmpty(max);
		final String result = (isLowBlank && ishighBlank) ? "" : (
			isLowBlank ? (max + "°") : (
				ishighBlank ? (min + "°") : (min + "°/" + max + "°")));
		return result;
	}

	/**
	 * Fills one future-day holder with the range and weather text on two lines, an icon, and a
	 * weekday parsed from a yyyy-MM-dd date.
	 */
	void setupNextDay(NextDay nextDay, WeatherSimpleVo weather) {
		String tempreture =
			getRangeTemperature(weather.getTemperatureHigh(), weather.getTemperatureLow()) +
				"\n" + weather.getWeather();
		nextDay.setTempreture(tempreture);
		nextDay.setIcon(MyHomePageFragment.getWeatherIcon(USE_WEATHER_NAME ? weather.getWeather() :
																			 weather.getWeatherIcon()));

		String date = weather.getWeatherDate();
		if (!TextUtils.isEmpty(date)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			try {
				// If parsing fails, the calendar keeps the current time, so the label shows
				// today's weekday instead of the forecast's.
				calendar.setTime(sdf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Calendar.DAY_OF_WEEK is always 1 to 7, so getWeekName's exception branch is not
			// reached from here.
			String week = getWeekName(calendar.get(Calendar.DAY_OF_WEEK));
			nextDay.setWeek(week);
			Log.i("Weather", date + ":" + week);
		}
	}

	@Override
	protected void findView() {
		titleView = new TitleView(root);
		titleView.setBackgroundResource(0);
		titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable("btn_back_white"));//返回按钮
		titleView.setTitleText(SpUtils.getStringToSp(mContext, "selected_city_name"));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setRightButtonEnabled(true);
		titleView.setRightResource(ResUtil.getResofR(mContext).getDrawable("weather_refresh"));

		// Cleared first so a repeated findView does not add the same panels twice.
		weather_infos.clear();

		weather_infos.add(root.findViewById(ResUtil.getResofR(mContext).getId("ll_today")));
		weather_infos.add(root.findViewById(ResUtil.getResofR(mContext).getId("ll_weeks")));
		weather_infos.add(root.findViewById(ResUtil.getResofR(mContext).getId("ll_icons")));
		weather_infos.add(root.findViewById(ResUtil.getResofR(mContext).getId("ll_tempretures")));

		// TodayInfo's field initializers call root.findViewById, so it can only be built after
		// onCreateView has set root.
		info = new TodayInfo();
		info.setupService();
		for (int i = 0; i < nextDays.length; i++) {
			nextDays[i] = new NextDay(i);
		}

		// 加载缓存的天气
		String fivedayData = SpUtils.getStringToSp(getActivity(),
				"five_day_weather_data");
		// When a forecast is cached, it is drawn at once. A new one is fetched only if the stored
		// fetch date is not today.
		if (!fivedayData.isEmpty()) {
			try {
				final WeatherInfoRESModel response = gson.fromJson(fivedayData,
						WeatherInfoRESModel.class);

				// On the UI thread runOnUiThread runs the block immediately, so the cached data is
				// drawn before any refresh starts.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						titleView.getRightButton().clearAnimation();
						titleView.setRightResource(ResUtil.getResofR(
								mContext).getDrawable(
								"weather_refresh"));
						setupViewData(response);
					}
				});

			} catch (Exception e) {
				Log.e("BaseAgent", e.toString());
			}
			if (!DateUtil.isSameDay(SpUtils.getStringToSp(getActivity(), "five_day_weather_datetime"))) {
				refreshWeatherInformation();
			}
		} else {
			// With no cached forecast the panels stay hidden until a successful refresh shows
			// them. A fetch happens only if the stored date is not today.
			hideWeatherInfos();
			String lasttime = SpUtils.getStringToSp(getActivity(),
					"five_day_weather_datetime");

			boolean isToday = DateUtil.isSameDay(lasttime);
			if (!isToday) {
				refreshWeatherInformation();
			}
		}
	}

	void hideWeatherInfos() {
		for (View view : weather_infos) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	void showWeatherInfos() {
		for (View view : weather_infos) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListener() {
		titleView.setLeftOnClicklistener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popBack();
			}
		});

		// Starts the spin, swaps in the progress drawable, then queries current conditions; the
		// spinner is stopped by the handler, by the offline branch or by the animation's end.
		titleView.setRightOnClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleView.getRightButton().startAnimation(
						mRefreshAnimation);
				titleView.setRightResource(ResUtil.getResofR(mContext)
						.getDrawable("round_progress"));
				queryWeatherInfo();
			}
		});
	}

	/**
	 * Returning false leaves every key event to other handlers.
	 */
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	/**
	 * Converts a Calendar weekday constant to its label; any other value throws
	 * IllegalArgumentException.
	 */
	static String getWeekName(int week) {
		switch (week) {
			case Calendar.SUNDAY:
				return "周日";
			case Calendar.MONDAY:
				return "周一";
			case Calendar.TUESDAY:
				return "周二";
			case Calendar.WEDNESDAY:
				return "周三";
			case Calendar.THURSDAY:
				return "周四";
			case Calendar.FRIDAY:
				return "周五";
			case Calendar.SATURDAY:
				return "周六";
			default:
				throw new IllegalArgumentException("Invalida week: " + week);
		}
	}

	/**
	 * Holds the views of one future day. An index from 0 to 3 selects the ids ending in index+1;
	 * any other index leaves every field null.
	 */
	class NextDay {
		ImageView iv_icon;
		TextView tv_week;
		TextView tv_tempreture;
		int index;
		public NextDay(int index) {
			this.index = index;
			switch (index) {
				case 0:
					this.tv_week = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_week1"));
					this.iv_icon = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_week1"));
					this.tv_tempreture = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_temp_info1"));
					break;
				case 1:
					this.tv_week = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_week2"));
					this.iv_icon = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_week2"));
					this.tv_tempreture = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_temp_info2"));
					break;
				case 2:
					this.tv_week = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_week3"));
					this.iv_icon = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_week3"));
					this.tv_tempreture = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_temp_info3"));
					break;
				case 3:
					this.tv_week = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_week4"));
					this.iv_icon = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_week4"));
					this.tv_tempreture = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_temp_info4"));
					break;
			}
		}

		public void setIcon(int icon) {
			iv_icon.setImageResource(icon);
		}

		public void setTempreture(String text) {
			tv_tempreture.setText(text);
		}

		public void setWeek(String text) {
			tv_week.setText(text);
		}

	}

	class TodayInfo {
		/**
		 * These initializers run at construction and read root, which onCreateView must already
		 * have inflated.
		 */
		TextView tv_title = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_today"));
		ImageView iv_icon = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_today"));
		TextView tv_tempreture = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_temperature"));

		TextView tv_info1 = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_info1"));
		TextView tv_info2 = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_info2"));
		TextView tv_info3 = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_info3"));
		View limit_panel = root.findViewById(ResUtil.getResofR(mContext).getId("limit_panel"));

		ImageView no_restrict_ic;
		TextView traffic_restrict;
		TextView traffic_restrict2;
		TextView illegal_query;
		ImageView illegal_image;

		View illegal_query_ll;
		View limit_ll;

		public TodayInfo() {
			// The traffic-limit panel is hidden unless the configured city is the default one.
			if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT) {
				limit_panel.setVisibility(View.GONE);
			}
			this.no_restrict_ic = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("ic_restrict"));
			this.traffic_restrict = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("traffic_restrict"));
			this.traffic_restrict2 = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("traffic_restrict2"));
			this.illegal_query = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("illegal_query"));
			this.illegal_image = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("illegal_image"));

			this.illegal_query_ll = root.findViewById(ResUtil.getResofR(mContext).getId("illegal_query_ll"));

			this.limit_ll = root.findViewById(ResUtil.getResofR(mContext).getId("limit_ll"));
			// Removes any click listener from the limit row.
			this.limit_ll.setOnClickListener(null);

		}

		void setTitle(String text) {
			this.tv_title.setText(text);
		}

		void setIcon(int icon) {
			iv_icon.setImageResource(icon);
		}

		void setInfo1(String info) {
			tv_info1.setText(info);
		}

		void setInfo2(String info) {
			tv_info2.setText(info);
		}

		void setInfo3(String info) {
			tv_info3.setText(info);
		}

		void setTemperature(String text) {
			tv_tempreture.setText(text);
		}

		void setTraffic(String str) {
			// The text "null", which org.json's optString returns for a JSON null, is treated the
			// same as a missing value.
			if (str != null && str.equals("null")) str = null;
			if (str == null || str.isEmpty()) {
				no_restrict_ic.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_restrict_ic"));
				traffic_restrict.setText("今日不限行");
				traffic_restrict2.setText((String) null);
			} else {
				no_restrict_ic.setImageResource(ResUtil.getResofR(mContext).getDrawable("restrict_ic"));
				traffic_restrict.setText("限行尾号:");
				traffic_restrict2.setText(str);
			}
		}

		/**
		 * Without a service, every child of illegal_query_ll is hidden. With one, the row gets its
		 * click handler, label and image, and the children are shown. illegal_query_ll must be a
		 * ViewGroup for the cast.
		 */
		void setupService() {
			if (service == null) {
				ViewGroup parent = (ViewGroup) illegal_query_ll;
				final int count = parent.getChildCount();
				for (int i = 0; i < count; i++)
					parent.getChildAt(i).setVisibility(View.INVISIBLE);
			} else {
				this.illegal_query_ll.setOnClickListener(ServiceOnClickLinstener.create(WeatherFragment.this, service, "m01"));
				this.illegal_query.setText(service.contentName);
				showImage(illegal_image, service.contentImage);
				ViewGroup parent = (ViewGroup) illegal_query_ll;
				final int count = parent.getChildCount();
				for (int i = 0; i < count; i++)
					parent.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Logs a page view with the selected city code, the app version and the active account's user
	 * id, or "" when no account is active.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String uid = "";
		UserModel mUserModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if (mUserModel != null) {
			uid = mUserModel.getmUserid();
		}
		String currentCityCode = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		Long entryTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(),
				"m0512", currentCityCode, CommonUtil.getVersion(getActivity()),
				"", uid, "我_天气预报", "WeatherFragment", entryTime);
	}
	
	/**
	 * The image URL is the server base + "image/get" + url with no separator added. For example,
	 * "/a.png" gives ".../image/get/a.png". Loading uses the options built in onCreateView.
	 */
	public void showImage(ImageView headImg, String url) {
		String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER+"image/get" + url;
		ImageLoader.getInstance().displayImage(imgUrl, headImg, options);
	}
}
