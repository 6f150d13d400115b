/*
 * Shows one of two agreement texts in a fragment: the `register` flag picks the registration and
 * privacy agreement or the real-name verification agreement, which sets both the title and the raw
 * resource to read. The text is read on a background task, decoded as gb2312, and placed in
 * `content`. The flag survives recreation through the saved-state bundle, and the title's back
 * button pops the fragment.
 */
package com.zalneno.smw.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.ResUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class AgreementFragment extends BaseFragment implements View.OnClickListener {
	View root;
	TitleView titleView;
	TextView content;
	/**
	 * True selects the registration and privacy agreement; false, the default, selects the
	 * real-name verification agreement.
	 */
	boolean register;

	public AgreementFragment() {
	}

	public AgreementFragment(boolean register) {
		this.register = register;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The saved value wins; if the key is absent, the constructor's value stays.
			register = savedInstanceState.getBoolean("register", register);
		}
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("agreement_fragment"), container, false);
		titleView = new TitleView(root);
		return root;
	}

	@Override
	protected void findView() {
		titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		// The title is a shared prefix followed by the agreement name chosen by `register`.
		titleView.setTitleText(AppConfig.localProtocolHead + (register ? "注册及隐私协议" : "实名认证服务协议"));
		titleView.setDriverVisibility(View.VISIBLE);
		titleView.setRightButtonEnabled(false);

		content = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_content"));
		// `content` is assigned first because onPostExecute writes the loaded text into it.
		new LoadingHtml().execute();

		// The page name sent to analytics is the displayed title text.
		setFragmentYouMengTongJi(titleView.getTitle().getText().toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("register", register);
	}

	@Override
	protected void setListener() {
		titleView.setLeftOnClicklistener(this);
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The title's back button is the only view given this listener, so any click here pops the
		// fragment.
		popBack();
	}

	// 从raw资源中以gb2312编码读取协议文本
	class LoadingHtml extends AsyncTask<Void, CharSequence, CharSequence> {
		@Override
		protected CharSequence doInBackground(Void... params) {
			int resid; 
			if (register) {
				resid = ResUtil.getResofR(mContext).getRaw(AppConfig.localRegProtocol);
			} else {
				resid = ResUtil.getResofR(mContext).getRaw(AppConfig.localRNProtocol);
			}
			InputStream in = getActivity().getResources().openRawResource(resid);
			
			StringBuilder sb = new StringBuilder(1024);
			String line = null;
			BufferedReader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(in, "gb2312"));
				// Each line is rejoined with '\n', so the text ends with a trailing newline.
				while ((line = reader.readLine()) != null)
					sb.append(line).append('\n');
				reader.close();
				in.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Empty text is returned as null; after a read error, the lines read before it are
			// still returned.
			if (sb.length() == 0)
				sb = null;
			return sb;
		}

		@Override
		protected void onPostExecute(CharSequence result) {
			if (content != null) {
				content.setText(result);
			}
		}
	}

}
