/*
 * Drives a weather card. It inflates or wraps a root view, finds its labels and icon by resource
 * name, and exposes setters that fill them, treating null and the literal text null as empty
 * strings. setIcon redraws the chosen icon through a colour filter into one reused bitmap. A click
 * opens the shared WeatherFragment for the service last passed to setService. setService should
 * come before setXianxing, because an empty limit falls back to the service's name and click
 * handler.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

/** 天气view*/

public class WeatherStubView implements View.OnClickListener {
    Context context;

    BaseFragment fragment;

    View root;
    /**
     * Reused for every icon; allocated with the size of the first icon drawn.
     */
    Bitmap weather_image;
    Paint paint;

    TextView tv_tempreture, tv_detail, tv_xianxing, tv_quality, tv_xianxing_title;
    ImageView tv_icon;
    View fl_content;
    /**
     * Resource id drawn last, so setIcon skips the decode when it is asked for the same icon
     * again.
     */
    private int last_res;

    private QueryServiceGroupResponse.GroupResponse service;

    public WeatherStubView(BaseFragment fragmnet, boolean new_sytle) {
        this.fragment = fragmnet;
        this.context = fragment.getActivity();
        // When the fragment has no activity, root stays null and no views are looked up; the
        // setters then do nothing because of their null checks.
        if (context != null) {
            ResUtil res = ResUtil.getResofR(context);
            root = View.inflate(context, res.getLayout(new_sytle ? "weather_stub_view" : "weather_stub_view2"), null);
            initViews();
        }
    }

    public WeatherStubView(View root) {
        this.root = root;
        this.context = root.getContext();
        // Takes the fragment from the hosting activity, which must be a MainActivity or a
        // BaseActivity.
        if (context instanceof MainActivity) {
            this.fragment = ((MainActivity) context).activeFragment;
        } else {
            this.fragment = ((BaseActivity) context).currentFragment;
        }
        initViews();
    }

    private void initViews() {
        tv_tempreture = (TextView) root.findViewById(ResUtil.getResofR(context).getId("tv_tempreture"));
        tv_detail = (TextView) root.findViewById(ResUtil.getResofR(context).getId("tv_detail"));
        tv_xianxing = (TextView) root.findViewById(ResUtil.getResofR(context).getId("tv_xianxing"));
        tv_quality = (TextView) root.findViewById(ResUtil.getResofR(context).getId("tv_quality"));
        tv_icon = (ImageView) root.findViewById(ResUtil.getResofR(context).getId("tv_icon"));
        tv_xianxing_title = (TextView) root.findViewById(ResUtil.getResofR(context).getId("tv_xianxing_title"));
        fl_content = root.findViewById(ResUtil.getResofR(context).getId("fl_content"));
        root.setOnClickListener(this);
    }

    public void setService(QueryServiceGroupResponse.GroupResponse _service) {
        this.service = _service;
    }

    @Override
    public void onClick(View v) {
        // Reuses the single WeatherFragment instance and hands it the current service, which may
        // be null.
        WeatherFragment weatherFragment = WeatherFragment.getOrCreateInstance();
        weatherFragment.setService(service);
        fragment.pushFragment(weatherFragment);
    }

    public void setInfo12(String info1, String info2) {
        if (tv_detail != null) {
            if (info1 == null || info1.equals("null")) {
                info1 = "";
            }
            if (info2 == null || info2.equals("null")) {
                info2 = "";
            }
            // Joined with two spaces, so info1 A and info2 null give A followed by the two spaces.
            tv_detail.setText(info1 + "  " + info2);
        }
    }

    public void setInfo3(String info3) {
        if (tv_quality != null) {
            if (info3 == null || info3.equals("null")) {
                info3 = "";
            }
            if (info3 != null && info3.length() > 0) {
                tv_quality.setVisibility(View.VISIBLE);
                tv_quality.setText(info3);
            } else {
                // INVISIBLE keeps the label's space in the layout, unlike GONE.
                tv_quality.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setXianxing(String limit) {
        if (root != null) {
            if (limit == null || limit.equals("null")) {
                limit = "";
            }
            // A non-empty limit is shown with its title and a right padding from dip2px(context,
            // 15), and the click on fl_content is turned off.
            if (limit.length() > 0) {
                tv_xianxing.setText(limit);
                tv_xianxing.setVisibility(View.VISIBLE);
                tv_xianxing.setPadding(0, 0, CommonUtil.dip2px(context, 15), 0);
                tv_xianxing_title.setVisibility(View.VISIBLE);
                fl_content.setOnClickListener(null);
                fl_content.setClickable(false);
            } else {
                tv_xianxing.setPadding(0, 0, 0, 0);
                tv_xianxing_title.setVisibility(View.GONE);
                // Without a service the text is hidden. With a service it shows the service name,
                // is hidden again outside the default city, and fl_content opens that service with
                // the m01 tag. In the default city its visibility stays as an earlier call left
                // it.
                if (service == null) {
                    tv_xianxing.setVisibility(View.GONE);
                } else {
                    tv_xianxing.setText(service.contentName);
                    if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT) {
                        tv_xianxing.setVisibility(View.GONE);
                    }
                    fl_content.setOnClickListener(ServiceOnClickLinstener.create(fragment, service, "m01"));
                }
            }
        }
    }

    public void setTemperature(String temperature) {
        if (root != null) {
            if (temperature == null || temperature.equals("null")) {
                temperature = "";
            }
            tv_tempreture.setText(temperature);
        }
    }

    public void setIcon(int res) {
        if (root != null) {
            // Zero clears the image; last_res is left unchanged.
            if (res == 0) {
                tv_icon.setImageBitmap(null);
            } else {
                if (last_res != res) {
                    Bitmap stub = BitmapFactory.decodeResource(context.getResources(),
                            res);
                    // The bitmap, the paint and the colour filter are set up only once.
                    if (weather_image == null) {
                        weather_image = Bitmap.createBitmap(stub.getWidth(),
                                stub.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        paint = new Paint();
                        paint.setAntiAlias(true);
                        ColorMatrix cm = new ColorMatrix();
                        // Scales the red, green and blue channels by these factors and keeps alpha
                        // unchanged.
                        cm.setScale(0.99215686f, 0.50588235f, 0.20392157f, 1.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    }
                    Canvas canvas = new Canvas(weather_image);
                    // Wipes the previous icon to transparent so it does not show through the new
                    // one.
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(stub, 0, 0, paint);
                    tv_icon.setImageBitmap(weather_image);
                    // The decoded icon is freed once its pixels have been drawn into
                    // weather_image.
                    stub.recycle();
                    last_res = res;
                }
            }
        }
    }

    boolean weather_done1, weather_done2;

}
