/*
 * Shows a web page in an in-app WebView under a title bar whose left button goes back. Title and
 * url arrive only through constructors, which is why the fragment suppresses the ValidFragment
 * lint check. Three of the four constructors also record the carousel adapter that opened the
 * page. On back, a recorded ServiceCarouselPagerAdapter or CircleCarouselPagerAdapter is reset
 * before the back stack is popped.
 */
package com.zalneno.smw.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter2;
import com.zalneno.smw.ui.adapter.ServiceCarouselPagerAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.ResUtil;

@SuppressLint("ValidFragment")
public class AdDetailFragment extends BaseFragment implements View.OnClickListener {
	private LayoutInflater mInflater;
	private LinearLayout ll;
	private WebView wvCityService;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	private String url;
	private String title;

	private boolean javascriptInterfaceBroken;

	/**
	 * At most one of these three fields is set, by whichever constructor ran; the others stay
	 * null.
	 */
	private ServiceCarouselPagerAdapter adapter;
	private CircleCarouselPagerAdapter adapter2;
	private CircleCarouselPagerAdapter2 adapter3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = inflater;
		ll = (LinearLayout) mInflater.inflate(ResUtil.getResofR(mContext).getLayout("ad_webview_fragment"), container, false);
		return ll;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findView() {
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		tvTitle.setText(title);
		btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		btn_topleft.setOnClickListener(this);
		wvCityService = (WebView) ll.findViewById(ResUtil.getResofR(mContext).getId("city_service_webview"));
		// JavaScript is enabled for loaded pages. UTF-8 is used when a page declares no encoding.
		wvCityService.getSettings().setJavaScriptEnabled(true);
		wvCityService.getSettings().setDefaultTextEncodingName("UTF-8");

		// Every link loads in this same WebView instead of being handed to another app. Returning
		// true marks the navigation as handled here.
		wvCityService.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// url must already be set by a constructor when findView runs, and all four constructors
		// set it.
		wvCityService.loadUrl(url);
		wvCityService.requestFocus();
	}

	public AdDetailFragment(String title, String url, ServiceCarouselPagerAdapter adapter) {
		this.title = title;
		this.url = url;
		this.adapter = adapter;
	}

	public AdDetailFragment(String title, String url, CircleCarouselPagerAdapter adapter) {
		this.title = title;
		this.url = url;
		this.adapter2 = adapter;
	}

	public AdDetailFragment(String title, String url, CircleCarouselPagerAdapter2 adapter) {
		this.title = title;
		this.url = url;
		this.adapter3 = adapter;
	}

	/**
	 * No carousel adapter is recorded, so going back pops without any reset.
	 */
	public AdDetailFragment(String title, String url) {
		this.title = title;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		// Compares against the resolved id, so only the title bar's left button acts and other
		// clicks are ignored.
		if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
			// 返回前重置轮播广告状态
			if (adapter != null)
				adapter.reset();

			if (adapter2 != null)
				adapter2.reset();
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}
}
