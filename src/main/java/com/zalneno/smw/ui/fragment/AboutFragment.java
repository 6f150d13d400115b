/*
 * Shows the about screen: a title bar with a back button, a locally configured QR image, the app
 * version prefixed with "v", and a service phone number that dials when tapped. The number comes
 * from the city whose code is stored under "selected_city_code" in shared preferences, with
 * AppConfig.localCallNumber as the fallback. findView and setListener use root and titleView, so
 * they depend on onCreateView having run first. onResume reports a page view with the active
 * account's user id, or an empty id when no account is active.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated layout; findView looks up every child view under it.
	 */
	View root;
	TitleView titleView;
	ImageView qcImg;
	private TextView tvTel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("about_fragment"), container, false);
		titleView = new TitleView(root);
		return root;
	}

	@Override
	protected void findView() {
		titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		titleView.setRightButtonEnabled(false);
		titleView.setTitleText("关于");
		titleView.setDriverVisibility(View.VISIBLE);

		qcImg = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("qc_code_img"));
		qcImg.setImageResource(ResUtil.getResofR(mContext).getDrawable(AppConfig.localQccode));
		TextView tvVersion = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_version"));
		tvVersion.setText("v" + CommonUtil.getVersion(mContext));
		tvTel = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_tel"));

		// 优先显示所选城市的服务电话，没有时使用本地默认号码
		CityListModel selectedCityModel = CityListDbAdapter.getInstance(getActivity()).searchSingleCityByCode(SpUtils.getStringToSp(mContext, "selected_city_code"));
		String serviceTelNum = selectedCityModel.getServiceTel();
		// The literal text "null" is treated like an empty value, so it also falls back to the
		// local default number.
		if (serviceTelNum != null && !serviceTelNum.equals("") && !serviceTelNum.equals("null")) {
			tvTel.setText(serviceTelNum);
		} else {
			tvTel.setText(AppConfig.localCallNumber);
		}
		// Reports the screen under the title text with a fixed prefix.
		setFragmentYouMengTongJi("设置_" + titleView.getTitle().getText().toString());
	}

	@Override
	protected void setListener() {
		titleView.setLeftOnClicklistener(this);
		tvTel.setOnClickListener(this);
	}

	/**
	 * Only the phone text and the title's left button are registered, so any click that is not on
	 * the phone text goes back.
	 */
	@Override
	public void onClick(View v) {
		if (v == tvTel) {
			// Dials whatever the view currently shows, which is the number set in findView.
			// ACTION_CALL places the call directly and needs the call-phone permission.
			Uri callUri = Uri.parse("tel:" + tvTel.getText());
			Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);
			startActivity(callIntent);
		} else {
			popBack();
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returns false, leaving key events to the host.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();

		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");

		// Entry time in epoch milliseconds, sent with the city code, version and user id under
		// fixed page codes.
		Long entryTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), "m0524", cityId, CommonUtil.getVersion(getActivity()), "", userId, "我_关于", "AboutFragment", entryTime);

	}
}
