/*
 * Combines a weather card, a notification row and a grid of service shortcuts into one service
 * view. initViews builds or reuses the root, creates the weather card and the notification row,
 * and stacks both in a SingleScrollView inside the root. fillData takes a Params object and
 * spreads its fields over the weather card's setters, the notification text and its click, and the
 * grid adapter, or blanks all of them when data is null. Params.equals compares every field that
 * fillData shows.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.adapter.ServiceGridViewAdapter;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.fragment.NoticeListFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

/** 天气和 通知*/

public class WeatherNotificationView extends AbsServiceView implements View.OnClickListener{
    //天气
    WeatherStubView weatherStubView;

    //通知
    View notification_root, iv_notification_icon;
    TextView tv_notification;
    GridView service_list_gridview;

    SingleScrollView scrollView;

    /**
     * Only the value 9 keeps the service grid visible; initViews hides it for any other value.
     */
    int type;

    public WeatherNotificationView(Context context, String from, int type) {
        super(context, from);
        // Set before initViews, which reads it.
        this.type = type;
        initViews();
    }

    public WeatherNotificationView(View root, String from, int type) {
        super(root, from);
        this.type = type;
        initViews();
    }

    @Override
    protected void initViews() {
        ResUtil res = ResUtil.getResofR(context);
        // The root is inflated only when the constructor was not given one.
        if(root == null)
            root = View.inflate(context, res.getLayout("weather_notification_view"), null);
        //天气部分
        weatherStubView = new WeatherStubView(fragment, false);

        //文章部分
        notification_root = View.inflate(context, res.getLayout("notification_stub_view"), null);
        iv_notification_icon = notification_root.findViewById(res.getId("iv_notification_icon"));
        tv_notification = (TextView) notification_root.findViewById(res.getId("tv_notification"));

        //gridview部分
        service_list_gridview = (GridView) root.findViewById(res.getId("service_list_gridview"));
        service_list_gridview.setBackgroundColor(Color.WHITE);

        // Builds the scroll container only once per instance, with the weather card first and the
        // notification row second, and calls done after both are added.
        if(scrollView == null) {
            scrollView = new SingleScrollView(root);
            scrollView.addView(weatherStubView.root);
            scrollView.addView(notification_root);
            scrollView.done();
        }

        // Only the notification icon is registered with this listener here; the weather card sets
        // its own click handler on its root.
        iv_notification_icon.setOnClickListener(this);
        if (type != 9) {
            service_list_gridview.setVisibility(View.GONE);
        }
    }

    public static class Params extends ServiceWeatherView.Params{
        // 此视图的样式
        public int viewType;

        public ArticleBasicVo notification;

        @Override
        public int getServiceViewStyle() {
            return viewType;
        }

        /**
         * Two Params are equal only when they have the same class, the same viewType and matching
         * displayed fields under CommonUtil.equals, checked in order so that the first mismatch
         * returns false.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Params other = (Params) obj;
            if (viewType != other.viewType)
                return false;

            // text
            if (!CommonUtil.equals(info1, other.info1)) {
                return false;
            }

            if (!CommonUtil.equals(info2, other.info2)) {
                return false;
            }

            if (!CommonUtil.equals(info3, other.info3)) {
                return false;
            }

            if (!CommonUtil.equals(weather, other.weather)) {
                return false;
            }

            if (!CommonUtil.equals(temperature, other.temperature)) {
                return false;
            }

            if (!CommonUtil.equals(weatherIocn, other.weatherIocn)) {
                return false;
            }

            // text2
            if (!CommonUtil.equals(vehicleLimit, other.vehicleLimit)) {
                return false;
            }

            // notification
            if (!CommonUtil.equals(notification, other.notification)) {
                return false;
            }

            // gridviewapapter
            if (!CommonUtil.equals(item, other.item)) {
                return false;
            }

            // weatherStubView
            if (!CommonUtil.equals(service, other.service)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void fillData(final Object data, int screenwidth){
        boolean clearArray = false;
        if (data != null) {
            Params params = (Params)data;
            weatherStubView.setService(params.service);
            weatherStubView.setInfo12(params.info1, params.info2);
            weatherStubView.setInfo3(params.info3);
            weatherStubView.setXianxing(params.vehicleLimit);
            // A degree sign is appended, so a temperature of 25 shows as 25°.
            weatherStubView.setTemperature(params.temperature + "°");
            // USE_WEATHER_NAME decides whether the weather name or the icon field selects the icon
            // resource.
            weatherStubView.setIcon(MyHomePageFragment.getWeatherIcon(MyHomePageFragment.USE_WEATHER_NAME ? params.weather : params.weatherIocn));

            // Final so the anonymous listener below can capture it.
            final ArticleBasicVo abv = params.notification;
            if (abv != null) {
                tv_notification.setText(abv.getName());
                tv_notification.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ServiceOnClickLinstener.gotoArticleDetail(fragment.getActivity(),
                                abv);
                    }
                });
            } else {
                // Clearing both text and listener stops a reused view from still opening an
                // earlier article.
                tv_notification.setText("");
                tv_notification.setOnClickListener(null);
            }

            if (params.item != null && params.item.contents != null) {
                final List<QueryServiceGroupResponse.GroupResponse> contents = params.item.contents;
                List<QueryServiceGroupResponse.GroupResponse> content = contents;
                // At most four services are shown: with six groups only the first four are kept,
                // and with three all three are used.
                if (contents.size() > 4) {
                    content = contents.subList(0, 4);
                }
                // The adapter receives screenwidth / 4, for example 270 for a width of 1080.
                service_list_gridview.setAdapter(new ServiceGridViewAdapter(fragment, content,
                        screenwidth / 4, from));
            } else {
                clearArray = true;
            }
        } else {
            weatherStubView.setService(null);
            weatherStubView.setInfo12("", "");
            weatherStubView.setInfo3("");
            weatherStubView.setXianxing("");
            weatherStubView.setTemperature("");
            weatherStubView.setIcon(0);
            tv_notification.setText("");
            tv_notification.setOnClickListener(null);
            clearArray = true;
        }

        // Set on both missing-data paths, so the grid drops any adapter left from an earlier call.
        if (clearArray) {
            service_list_gridview.setAdapter(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Pushes the shared weather page when the weather card's root is clicked, or a new notice
        // list when the notification icon is clicked.
        if(v == weatherStubView.root){
            fragment.pushFragment(WeatherFragment.getOrCreateInstance());
        } else if(v == iv_notification_icon){
            fragment.pushFragment(new NoticeListFragment());
        }
    }
}
