/*
 * Shows a single button labelled for registration and opens RegistActivity when it is tapped.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.ui.activity.RegistActivity;
import com.zalneno.smw.utils.ResUtil;

public class SecondFragment extends BaseFragment implements View.OnClickListener{
	
	private LayoutInflater mInflater;
	private View ll;
	private TextView btn_button;
	
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
		    // The inflated root is kept in ll because findView looks up the button inside it, so
		    // onCreateView must run before findView.
		    mInflater=inflater;
	        ll = inflater.inflate(ResUtil.getResofR(mContext).getLayout("subfragment_layout"), container, false);
	        return ll;
	    }

		@Override
		protected void findView() {
			btn_button=(TextView)ll.findViewById(ResUtil.getResofR(mContext).getId("btn_button"));
			btn_button.setText(" to RegistPage!!!");
		}

		@Override
		protected void setListener() {
			btn_button.setOnClickListener(this);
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
			// Matches on the resolved resource id rather than comparing against btn_button.
			if (v.getId() == ResUtil.getResofR(mContext).getId("btn_button")){
				
				toRegistPage();
			}
			
		}
		private void toRegistPage(){
			// Uses the host activity from getActivity() as the context for starting
			// RegistActivity.
			Intent intent = new Intent(getActivity(), RegistActivity.class);
			startActivity(intent);
		}
	
	 
}
