/*
 * Shows a single button with fixed text. Tapping it replaces the content of the frContent
 * container with a new PersonalInfoFragment.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.utils.ResUtil;

public class FifthFragment extends BaseFragment {

	private View ll;
	private TextView btn_button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		ll = inflater.inflate(ResUtil.getResofR(mContext).getLayout(
				"subfragment_layout"), container, false);

		return ll;
	}

	@Override
	protected void findView() {
		btn_button = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_button"));


		btn_button.setText(" this is the 5555");
	}

	@Override
	protected void setListener() {
		btn_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalInfoFragment sf = new PersonalInfoFragment();
				FragmentTransaction ft = getActivity().getSupportFragmentManager()
						.beginTransaction();
				ft.replace(ResUtil.getResofR(mContext).getId("frContent"), sf);
				// The transaction commits even after the activity has saved its state, so it can
				// be lost on restore. No back stack entry is added, so pressing back does not
				// return to this fragment.
				ft.commitAllowingStateLoss();

			}
		});
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves key events unconsumed.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

}
