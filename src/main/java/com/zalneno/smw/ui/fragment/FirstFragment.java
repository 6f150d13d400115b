/*
 * Test screen with four buttons: the first opens the city list, and the others check, verify and
 * refresh the access ticket saved in shared preferences under "current_access_ticket". Ticket work
 * goes through the AccessTicketProxy singleton with callbacks. Those callbacks post message codes
 * to mHandler, which shows a toast for each result on the handler's thread. The views looked up in
 * findView must exist before setListener attaches this fragment as their click listener.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.VertifyAccessTicketRes;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

public class FirstFragment extends BaseFragment implements View.OnClickListener {
	private Button btn_button, btn_button2, btn_button3, btn_button4;
	private LayoutInflater mInflater;
	private View ll;
    /**
     * Message codes that the ticket callbacks send to mHandler, one per outcome; handleMessage
     * switches on them.
     */
    private static final int VERTIFY_SUCCESS = 1;
    private static final int VERTIFY_FAILED  = 2;
    private static final int REGETTICKET_FAILED  = 3;
    private static final int REGETTICKET_SUCCESS  = 4;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// The layout is resolved by name through ResUtil rather than a generated R constant, and
		// the same lookup style is used for every id in this class.
		ll = inflater.inflate(ResUtil.getResofR(mContext).getLayout("second_page_fragment"), container, false);
		return ll;
	}

	protected void findView() {
		btn_button = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_button1"));
		btn_button2 = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_button2"));
		btn_button2.setText("是否过期");
		btn_button3 = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_button3"));
		btn_button3.setText("验证票据");
		btn_button4 = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_button4"));
        btn_button4.setText("刷新票据");
	}

	protected void setListener() {
		btn_button.setOnClickListener(this);
		btn_button2.setOnClickListener(this);
		btn_button3.setOnClickListener(this);
		btn_button4.setOnClickListener(this);
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

    /**
     * Handler bound to the thread that builds the fragment; callbacks post here so the toasts run
     * on that thread. Unknown codes are ignored.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VERTIFY_SUCCESS:
		                    DialogUtil.toast(mContext, "验证成功");
                    break;
                case VERTIFY_FAILED:
                    DialogUtil.toast(mContext, "验证错误");
                    break;
                case REGETTICKET_FAILED:
		                    DialogUtil.toast(mContext, "获取票据失败");
                    break;
                case REGETTICKET_SUCCESS:
		                    DialogUtil.toast(mContext, "获取票据成功");
                    break;
                default:
                    break;
            }
        }
    };
	@Override
	public void onClick(View v) {
		// The id checks are separate ifs, not else-ifs, but a view has one id, so at most one
		// branch runs per click.
		if (v.getId() == ResUtil.getResofR(mContext).getId("btn_button1")) {
			toCityListFragment();
		}
		if ( v.getId()==ResUtil.getResofR(mContext).getId("btn_button2")) {
		    // The toast text is picked from the proxy's boolean exactly as written: true shows one
		    // message, false the other.
		    if(this.isTicketOutOfTime()){
			DialogUtil.toast(getActivity(), "票据未过期");
		    }else{
			DialogUtil.toast(getActivity(), "已经过期");
		    }
		}
		if( v.getId()==ResUtil.getResofR(mContext).getId("btn_button3")){
		    vertifyAccessticket();
		}
		
		if( v.getId()==ResUtil.getResofR(mContext).getId("btn_button4")){
		    refreshticket();
		}

	}

	private boolean isTicketOutOfTime() {
		boolean isoutoftime = AccessTicketProxy.getInstance(getActivity()).isTicketOutOfTime();
		return isoutoftime;
	}
	
	

	/**
	 * Asks the proxy for a new ticket based on the stored one, and reports the outcome through
	 * mHandler. An empty or missing stored ticket stops early with a prompt to log in.
	 */
	private void refreshticket() {
	    String tic = SpUtils.getStringToSp(mContext, "current_access_ticket");
	    if(TextUtils.isEmpty(tic)){
		DialogUtil.toast(mContext, "请先登录");
		return;
	    }
	    AccessTicketProxy.getInstance(mContext).reGetaccessTicket(tic, new AccessTicketProxy.reGetaccessTicketCallback(){
		    @Override
		    public void onSuccess(String accessTicket) {
			mHandler.obtainMessage(REGETTICKET_SUCCESS, accessTicket).sendToTarget();
		    }

		    @Override
		    public void onFailed(String rtnMsg) {
			mHandler.obtainMessage(REGETTICKET_FAILED, rtnMsg).sendToTarget();

			// Only when the failure message equals the string 900902, ignoring case, does it also
			// log out locally. It marks the active account inactive if there is one, removes the
			// stored ticket and opens LoginActivity. This runs directly in the callback, not
			// through mHandler.
			if(rtnMsg.equalsIgnoreCase("900902")){
			    UserModel activateModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
			    if(activateModel!=null){
				String mAccount = activateModel.getmUserid();
			        AccountsDbAdapter.getInstance(FirstFragment.this.getActivity()).setUserActiveStatus(mAccount, false);
			    }
			    SpUtils.remove(FirstFragment.this.getActivity(), "current_access_ticket");
			    
			    Intent intent = new Intent(getActivity(), LoginActivity.class);
			    startActivity(intent);
			}
		    }

		    @Override
		    public void onFailed(int status) {
			// The status-code failure path drops the numeric status and posts a fixed text
			// instead.
			mHandler.obtainMessage(REGETTICKET_FAILED, "失败").sendToTarget();
		    }});
	}

	/**
	 * Same pattern as refreshticket, but an empty ticket returns silently. On success the message
	 * carries the mobile number from the response, though the handler only shows a fixed toast.
	 */
	private void vertifyAccessticket() {
	    String tic = SpUtils.getStringToSp(mContext, "current_access_ticket");
	    if(TextUtils.isEmpty(tic)){
		return;
	    }
	    AccessTicketProxy.getInstance(getActivity()).vertifyAccessTicket(tic, new AccessTicketProxy.vertifyAccessTicketCallback(){
	    public void onSuccess(VertifyAccessTicketRes res){
		mHandler.obtainMessage(VERTIFY_SUCCESS, res.getMobilenum()).sendToTarget();
	    }
	    public void onFailed(String rtnMsg){
		mHandler.obtainMessage(VERTIFY_FAILED, rtnMsg).sendToTarget();
	    }
	    public void onFailed(int status){
		mHandler.obtainMessage(VERTIFY_FAILED, "失败").sendToTarget();
	    }
	    });
	}

	/**
	 * Replaces the content of fragment_container with a new CityListFragment that has a null
	 * handler. It adds the transaction to the back stack so Back returns here.
	 * commitAllowingStateLoss lets the commit run even after state is saved, at the risk of the
	 * change being lost on restore.
	 */
	private void toCityListFragment() {
		CityListFragment rf = new CityListFragment();
		rf.setHandler(null);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("CityListFragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

}
