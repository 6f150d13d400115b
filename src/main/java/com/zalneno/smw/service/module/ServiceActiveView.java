/*
 * Renders a channel-tab block that shows either news or questions. fillData takes a Params, builds
 * tab titles from its channel items, installs an ActiveAdapter in the pager, sets the empty-state
 * picture and message, and records in type which kind it showed. onClick reads type to send the
 * more, order and question buttons to a list screen, the customization screen or question
 * publishing. The customization screen is started for a result, and onActivityResult reloads the
 * channel list and rebuilds the tabs. refreshContent asks the adapter to reload the current page
 * and reports completion to the ServiceViewManager.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.ContentCustomizedActivty;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.QuestionListActivity;
import com.zalneno.smw.ui.activity.VoiceListActivity;
import com.zalneno.smw.ui.adapter.ActiveAdapter;
import com.zalneno.smw.ui.fragment.ContentCustomizedFragment;
import com.zalneno.smw.ui.fragment.VoicePublicFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class ServiceActiveView extends AbsServiceView implements View.OnClickListener {
	private final static int TYPE_NONE = 0;
	
	private final static int TYPE_NEWS = 1;
	
	private final static int TYPE_QUESTION = 2;
	
	/**
	 * Request code used by both order-button branches and matched again in onActivityResult.
	 */
	private final static int REQUEST_NEWS_CODE = 10086;
	
	ActiveView activeView;
	private String titleName;
	/**
	 * Cleared only for view styles 12 and 14; passed to the list screens and checked before
	 * rebuilding tabs after customization.
	 */
	boolean haveTitleBar = true;
	/**
	 * Stays TYPE_NONE until fillData runs, and while it does, onClick ignores every button.
	 */
	int type = TYPE_NONE;
	
	public ServiceActiveView(Context context, String fromcode) {
		super(context, fromcode);
		initViews();
	}
	
	public ServiceActiveView(View root, String fromcode) {
		super(root, fromcode);
		initViews();
	}
	
	/**
	 * Rebuilds only the tabs and pager from a fresh channel list, with the same tab styling
	 * fillData uses; title, icon and empty-state are left as they were.
	 */
	private void fillActiveViewsItem(List<ChannelItem> items, boolean isNews) {
		String[] titles = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			titles[i] = items.get(i).channelTitle;
		}
		
		activeView.initTab(titles, 4, 0xff1eb8b7, 0xff666666);
		activeView.setViewPagerAdapter(new ActiveAdapter(items, activeView, isNews));
	}
	
	
	
	@Override
	public void fillData(Object data, int screenwidth) {
		Params params = (Params) data;
		List<ChannelItem> items = params.items;
		boolean isNews = params.isNews;
		String[] titles = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			titles[i] = items.get(i).channelTitle;
		}
		activeView.setItemCount(params.itemCount);
		titleName = params.name;
		activeView.setTitle(titleName);
		
		activeView.setIcon(params.imgUrl);
		
		
		if(isNews) {
			activeView.initTab(titles, 4, 0xff1eb8b7, 0xff666666);
			activeView.setViewPagerAdapter(new ActiveAdapter(items, activeView, true));
			
			activeView.setNormoreData(ResUtil.getResofR(context).getDrawable("no_voice_data"), "呀！被发现了，资讯准备中...");
			
			type = TYPE_NEWS;
		} else {
			activeView.initTab(titles, 4, 0xff1eb8b7, 0xff666666);
			activeView.setViewPagerAdapter(new ActiveAdapter(items, activeView, false));
			
			String message;
			// An empty list skips the first-item check and gets the second message, so
			// items.get(0) is never reached on size 0.
			if(items.size() > 0 && items.get(0).channelId.equals("999999")) {
				message = "有困惑别憋着，让大家来帮你";
			} else {
				message = "空空一片啊，赶紧来开荒吧...";
			}
			activeView.setNormoreData(ResUtil.getResofR(context).getDrawable("no_collection_data"), message);
			type = TYPE_QUESTION;
		}
		
		// Hiding the category bar here also clears haveTitleBar, which later makes
		// onActivityResult skip rebuilding the tabs.
		if(params.viewStyle == 12 
				|| params.viewStyle == 14) {
			activeView.hideCagerateBar();
			haveTitleBar = false;
		}
		
		// The question button is shown and wired only for question blocks.
		if(isNews) {
			activeView.getQuestionView().setVisibility(View.GONE);
		} else {
			activeView.getQuestionView().setVisibility(View.VISIBLE);
			activeView.getQuestionView().setOnClickListener(this);
		}
		
		// The more and order buttons always get this listener; onClick tells them apart by
		// comparing the clicked view with the same getters.
		activeView.getMoreView().setOnClickListener(this);
		activeView.getOrderView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(type == TYPE_NEWS) {
			if(v == activeView.getMoreView()) {
				Intent intent = new Intent(context, VoiceListActivity.class);
				intent.putExtra("HAVE_TITLE_BAR", haveTitleBar);
				intent.putExtra("TITLE_BAR_NAME", titleName);
				context.startActivity(intent);
				((BaseActivity)context).setYouMengTongJiName(titleName);
			} else if (v == activeView.getOrderView()) {
				Intent intent = new Intent(context, ContentCustomizedActivty.class);
				intent.putExtra("__NEWS_", true);
				// Started through the fragment's activity, so the result comes back to that
				// activity under REQUEST_NEWS_CODE rather than directly to this view.
				fragment.getActivity().startActivityForResult(intent, REQUEST_NEWS_CODE);
			} 
		} else if(type == TYPE_QUESTION) {
			if(v == activeView.getMoreView()) {
				Intent intent = new Intent(context, QuestionListActivity.class);
				intent.putExtra("HAVE_TITLE_BAR", haveTitleBar);
				intent.putExtra("TITLE_BAR_NAME", titleName);
				context.startActivity(intent);
				((BaseActivity)context).setYouMengTongJiName(titleName);
			} else if (v == activeView.getOrderView()) {
				Intent intent = new Intent(context, ContentCustomizedActivty.class);
				intent.putExtra("__NEWS_", false);
				fragment.getActivity().startActivityForResult(intent, REQUEST_NEWS_CODE);
				((BaseActivity)context).setYouMengTongJiName(titleName);
			} else if (v == activeView.getQuestionView()) {
				publishQuestion();
			}
		}
	}
	
	/**
	 * With no active account in the accounts database the user is sent to login; otherwise the
	 * publish fragment is pushed.
	 */
	private void publishQuestion() {
    	UserModel userModel = AccountsDbAdapter.getInstance(context)
    			.getActiveAccount();
    	if (userModel == null) {// 未登录。跳转到登录界面
    		toLoginActivity();
    	} else {
    		pushFragment(VoicePublicFragment.getInstance());
    	}
    }

	public void pushFragment(Fragment frag) {
		// The container id is looked up by resource name at runtime.
		fragment.pushFragment(ResUtil.getResofR(context).getId("fragment_container"), frag);
	} 
	
	
	private void toLoginActivity() {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled customization leaves the current tabs untouched.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_NEWS_CODE:
				if(type == TYPE_NONE) {
					// Only a log line: execution goes on, and since type is not TYPE_NEWS, a
					// TYPE_NONE view would load the question channel list.
					Log.e("ServiceActiveView", "TYPE IS NULL");
				}
				
				if(!haveTitleBar) {
					return;
				}
				// The channel list is fetched again for the kind recorded in type.
				List<ChannelItem> items = ContentCustomizedFragment.getChannelList(context, type == TYPE_NEWS ? true : false);
				fillActiveViewsItem(items, type == TYPE_NEWS ? true : false);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void refreshContent(final ServiceViewManager svm,final int location) {
		super.refreshContent(svm, location);
			// The adapter is null until fillData installs one, in which case refresh completes at
			// once.
			ActiveAdapter adapter = (ActiveAdapter) activeView.pager.getAdapter();
			if(adapter != null && adapter.getCount() != 0) {
				// The callback reports completion for this location whether or not the request
				// succeeded.
				adapter.makeCurrentRequest(activeView.pager.getCurrentItem(), new ActiveAdapter.OnRequestCallback() {
					@Override
					public void onRequest(boolean success) {
						svm.onRefreshDone(location);
					}
				});
			} else {
				svm.onRefreshDone(location);
			}
	}	
	
	@Override
	public View getView() {
		return activeView != null? activeView.getRoot():null;
	}

	/**
	 * Input to fillData. equals and hashCode compare viewStyle, items, name, isNews and itemCount
	 * but not imgUrl, so two Params differing only by icon URL count as equal.
	 */
	public static class Params extends CachedGroupView.ServiceViewStyle {
		public int viewStyle;
		public List<ChannelItem> items;
		public String name;
		public boolean isNews;
		public int itemCount;
		public String imgUrl;
		@Override
		public int getServiceViewStyle() {
			return viewStyle;
		}
		
		@Override
    	public int hashCode() {
    		final int prime = 31;
    		int result = 1;
    		
    		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    		result = prime * result + (isNews ? 1231 : 1237);
    		result = prime * result + (items == null? 0 : items.hashCode());
    		result = prime * result + (name != null ? name.hashCode() : 0);
    		result = prime * result + viewStyle;
    		result = prime * result + itemCount;
			return result;
    	}
		
		@Override
    	public boolean equals(Object obj) {
    		if (this == obj) {
    			return true;
    		}
    		if (obj == null) {
    			return false;
    		}
    		if (getClass() != obj.getClass()) {
    			return false;
    		}
    		
    		Params other = (Params) obj;
    		if (isNews != other.isNews) {
    			return false;
    		}
    		
    		if(viewStyle != other.viewStyle) {
    			return false;
    		}
    		if(itemCount != other.itemCount) {
    			return false;
    		}
    		if(!CommonUtil.equals(name, other.name)) {
    			return false;
    		}
    		
    		if (!CommonUtil.equals(items, other.items)) {
    			return false;
    		}

    		return true;
    	}
	}

	@Override
	protected void initViews() {
		// Reuses a root passed to the constructor; otherwise ActiveView builds its own from the
		// context.
		if(root != null)
			activeView = new ActiveView(root);
		else 
			activeView = new ActiveView(context);
	}


}
