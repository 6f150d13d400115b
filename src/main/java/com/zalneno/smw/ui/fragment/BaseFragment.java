/*
 * Base class for support-library fragments: on attach it caches the fragment manager, the host
 * activity as context and fresh Bundle and JSONObject holders, then once the activity is created
 * it runs the subclass hooks findView and setListener in that order. On resume it makes itself the
 * host BaseActivity's currentFragment, and on destroy it passes that role to the fragment whose
 * tag equals the top back-stack entry's name. Helpers pop the back stack, swap a container's
 * fragment, read network state and send an analytics event through the activity.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.utils.LogUtil;
import com.zalneno.smw.utils.ResUtil;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {

	private static final String TAG = "BaseFragment";

    public static final String VPCONTENT_FLAG = "#vpcontent";
	protected FragmentManager fragmentManager;
	protected Context mContext;

	protected Bundle bundle;

	protected JSONObject jsonObject;

	protected String titleName;


	protected View containerView;
	
	public void setTitleName(String titleName){
		this.titleName = titleName;
	}

	public String getTitleName(){
		return titleName;
	}
	

	@Override
	public void onAttach(Activity activity) {
		fragmentManager = getFragmentManager();
		mContext = getActivity();
		bundle = new Bundle();
		jsonObject = new JSONObject();
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up before listeners are attached, so setListener can rely on fields set
		// by findView.
		findView();
		setListener();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		LogUtil.logE(TAG,"onResume( )  ......."+ this.getClass().getName());
        FragmentActivity fa = getActivity();
        if(fa instanceof BaseActivity){
            ((BaseActivity) fa).currentFragment = this;
        }
        // The returned name is discarded here; only the subclass's own work inside the call has an
        // effect.
        getUmsAgentPageName();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        FragmentActivity fa = getActivity();
        if(fa instanceof BaseActivity){
            int stackcount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if(stackcount > 0){
                // With three entries the top one is at index 2; that entry's name is then used as
                // a fragment tag.
                String stackname  = getActivity().getSupportFragmentManager().getBackStackEntryAt(stackcount-1).getName();
                ((BaseActivity) fa).currentFragment = (BaseFragment)getActivity().getSupportFragmentManager().findFragmentByTag(stackname);
               }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public abstract String getUmsAgentPageName();

	protected abstract void findView();
	
	protected abstract void setListener();

    public abstract boolean onkeyDown(int keyCode, KeyEvent event);


	public void popBack() {
		popBack(1);
	}

	public void popBack(int count) {
		FragmentManager fm = getFragmentManager();
		if (fm == null) {
			Log.i(TAG, getClass().getSimpleName() + " >> FragmentManager is null");
		} else {
			// Each popBackStack call queues one pop, so a count of 3 pops three entries and zero
			// or less pops none.
			for(int i = count; i > 0; i--){
				fm.popBackStack();
			}
		}
	}

	public void pushFragment(int resid, Fragment frag) {
		if(frag == null || mContext == null){
			return;
		}
		FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
		// The entry is named by the fragment's simple class name, which onDestroy later uses as a
		// tag lookup.
		ft.addToBackStack(frag.getClass().getSimpleName());
		ft.replace(resid, frag);
		// Allows committing after the activity saved its state, at the cost of losing this
		// transaction if that state is restored.
		ft.commitAllowingStateLoss();
	}

	public void pushFragment(Fragment frag) {
		// The container id is resolved by name at runtime rather than through a compiled R
		// constant.
		pushFragment(ResUtil.getResofR(mContext).getId("fragment_container"), frag);
	}
	
	public boolean isNetwrokAvaiable(){
		Context context = getActivity();
		if(context == null){
			return false;
		}
		// Requires the application object to be an AppContext.
		AppContext appContext = (AppContext) context.getApplicationContext();
		return appContext.getNetworkAvailable();
	}
	
	public static void removeParent(View view){
		ViewGroup parent = (ViewGroup)view.getParent();
		if(parent != null){
			parent.removeView(view);
		}
	}

    protected void setFragmentYouMengTongJi(@NonNull String tongJiName){
        // A null name is replaced with an empty string before it is passed on.
        if (tongJiName == null || tongJiName.equals("")){
            tongJiName="";
        }

        // Requires the host activity to be a BaseActivity.
        BaseActivity mainAc = (BaseActivity) this.getActivity();
        mainAc.getYouMengInstance().setYouMentShiJianTongJi(mainAc.getApplicationContext(), tongJiName);
    }


}
