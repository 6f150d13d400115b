/*
 * Lists H5 apps fetched through UserProxy and opens the tapped app's URL in PluginActivity.
 * onCreateView inflates the layout and attaches an adapter that starts with no data; findView sets
 * up the title bar and starts the fetch. The fetch callback stores a non-empty result in applist
 * and posts GET_APP_LIST_SUCCESS to mHandler, whose handleMessage gives applist to the adapter on
 * the thread that created the fragment. Item clicks index into that same applist, and the top-left
 * button pops the back stack.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smw.model.AppModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.H5AppListAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

/**
 * h5应用列表
 *
 */
public class H5AppListFragment extends BaseFragment implements AdapterView.OnItemClickListener ,View.OnClickListener{
	private List<AppModel> applist;
	private H5AppListAdapter mAdapter;
	/**
	 * Set in onAttach; onCreateView and findView use it for every resource lookup by name.
	 */
	private Context mContext;
	private ListView mListView;
	private View mView;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	public static final  int GET_APP_LIST_SUCCESS  =0;
	public TextView location_name;
	public TextView tvTitle;
	private ProgressDialog pd;
	
	/**
	 * One dialog is reused; setContentView follows show() because ProgressDialog builds its
	 * default layout when first shown, which would replace a layout set before.
	 */
	@SuppressWarnings("deprecation")
	private void showProgressDialog() {
		if (pd == null ) {
			pd = new ProgressDialog(getActivity());
		}
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		pd.setContentView(ResUtil.getResofR(mContext).getLayout("progress"));
	}
	
	private void hideProgressDialog() {
		// Does nothing if the dialog was never created.
		if (pd != null) {
			pd.dismiss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		mView = inflater.inflate(ResUtil.getResofR(mContext).getLayout("app_list_fragment"), container, false);
		
		// The adapter begins with null data and stays empty until the fetch succeeds.
		mAdapter=createListAdapter();
		mListView =(ListView) mView.findViewById(ResUtil.getResofR(mContext).getId("app_list"));
		// Fails at once if the inflated layout has no list with the app_list id.
		if (mListView == null) {
			throw new RuntimeException(
					"Your content must have a ListView whose id attribute is " +
					"'ResUtil.getResofR(mContext).getId(\"friends_list\")'");
		}
		
		mListView.setOnItemClickListener(this);
		
		mListView.setAdapter(mAdapter);

		return mView;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions are swallowed, for example when onCreateView never ran and mListView is
			// still null.
			mListView.setAdapter(null);
		} catch (Exception e) {}
	}


	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index,
			long arg3) {
		// Row positions match applist, since rows exist only after handleMessage put applist into
		// the adapter.
		AppModel appmodel = applist.get(index);
		toPlugin(appmodel.getUrl());
	}
void toPlugin(String url){
	// The URL reaches PluginActivity under the extra key "url".
	Intent i =new Intent(mContext, PluginActivity.class);
	i.putExtra("url", url);
	startActivity(i);
}
	

	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}


	protected H5AppListAdapter createListAdapter() {
		return new H5AppListAdapter(getActivity(),null);
	}
	
	@Override
	protected void findView() {
		tvTitle = (TextView)mView.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		tvTitle.setText("H5应用列表");
		
		btn_topleft = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		btn_topleft.setVisibility(View.VISIBLE);
		btn_topright = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		// The fetch starts only after the title bar is set up.
		getAppList();
	}

	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Runs on the handler's thread, reading the applist that onSuccess wrote before
			// posting.
			case GET_APP_LIST_SUCCESS:
				mAdapter.setData(applist);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};


	private void getAppList() {
		UserProxy.getInstance(getActivity()).getAppList(new UserProxy.GetApplistCallback() {
			
			@Override
			public void onSuccess(List<AppModel> list) {
				// A null or empty result keeps the previous list and sends no message, so the
				// adapter is untouched.
				if (list==null||list.size() ==0) {
				}else {
					H5AppListFragment.this.applist=list;
					mHandler.obtainMessage(GET_APP_LIST_SUCCESS).sendToTarget();
				}
			}
			
			@Override
			public void onFailed(int status) {
				
			}
		});
		
	}


	@Override
	protected void setListener() {
		btn_topleft.setOnClickListener(this);
		
	}


	@Override
	public String getUmsAgentPageName() {
		return "城市列表";
	}


	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}


	@Override
	public void onClick(View v) {
		// The top-left button only pops the back stack.
		if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
	
}
