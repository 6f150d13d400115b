/*
 * Shows a four-page introductory pager of animated RenderView pages with a row of page dots, and
 * records in shared preferences that the guide was finished. onCreateView inflates the layout into
 * ll, and findView looks up the pager, go button and dot row from it before building the pages.
 * The page-change listener lets only the selected page render, moves the star marker, and on the
 * last page swaps the dots for the go button. Finishing, from btnGo or the fourth page's own
 * button, stores GUIDE_IS_FINISH, posts GUIDE_FINISH to the handler passed to setHandler and pops
 * the back stack. onResume starts page 0 and onPause stops every page.
 */
package com.zalneno.smw.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.ui.widget.GuideResource;
import com.zalneno.smw.ui.widget.GuideView1;
import com.zalneno.smw.ui.widget.GuideView2;
import com.zalneno.smw.ui.widget.GuideView3;
import com.zalneno.smw.ui.widget.GuideView4;
import com.zalneno.smw.ui.widget.RenderView;
import com.zalneno.smw.utils.LogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

import java.util.ArrayList;

public class GuideFrament extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "GuideFrament";
	private ViewPager vpContainer;
	private Button btnGo;
	private ImageView imageView;
	private ArrayList<View> pageViews;
	private LayoutInflater mInflater;
	private View ll;
	private Handler mHandler;
	private ImageView[] imageViews;
	private LinearLayout llPoint;
	private TextView[] title1Views;
	private TextView[] title2Views;
	
	/**
	 * Index matches pager position; the adapter hands out these same four instances instead of
	 * creating views per position.
	 */
	RenderView[] contentViews = new RenderView[NUM_VIEWS];
	private static final int NUM_VIEWS = 4;
	String[] pageTitle = new String[NUM_VIEWS];

	/**
	 * Message code sent to the host's handler once the guide is finished.
	 */
	public static final int GUIDE_FINISH = 29;
	public static final String GUIDE_IS_FINISH = "guideisfinish";

	private int[] iamgeArrays = new int[] {
			ResUtil.getResofR(mContext).getDrawable("ic_launcher"),
			ResUtil.getResofR(mContext).getDrawable("ic_launcher"),
			ResUtil.getResofR(mContext).getDrawable("ic_launcher") };

	private String[] title1Arrays = new String[] { "大城小事", "精彩服务", "连接你我" };
	private String[] title2Arrays = new String[] { "即时问答", "方便生活", "尽在答应" };
	/**
	 * Written by onPageSelected only; onResume does not read it.
	 */
	private int pageIndex = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		GuideResource.load(getActivity());
		mInflater = inflater;
		// Kept in ll because findView looks up every child from this root.
		ll = inflater.inflate(ResUtil.getResofR(mContext).getLayout("guide_fragment"), container, false);
		return ll;
	}

	@Override
	protected void findView() {
		vpContainer = (ViewPager) ll.findViewById(ResUtil.getResofR(mContext).getId("vpContainer"));
		btnGo = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btnGo"));
		llPoint = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext).getId("llPoint"));
		// Runs after llPoint and btnGo are found, because initViewPager adds dots to llPoint and
		// the listener toggles both.
		initViewPager();
	}
	
	/**
	 * Must be called before the user finishes; with no handler, finishing still writes the flag
	 * but only logs an error and the fragment stays on screen.
	 */
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}

	@Override
	protected void setListener() {
		btnGo.setOnClickListener(this);
	}

	private void initViewPager() {
		// add point
		imageViews = new ImageView[NUM_VIEWS];
		// One dot per page, 20 dp square with 10 raw pixels of side margin; only dot 0 starts as
		// the star because page 0 is shown first.
		for (int i = 0; i < NUM_VIEWS; i++) {
			ImageView ivpoint = new ImageView(mContext);
			LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
					UIUtil.dip2px(mContext, 20), UIUtil.dip2px(mContext, 20));
			la.setMargins(10, 0, 10, 0);
			ivpoint.setLayoutParams(la);
			if (i == 0) {
				ivpoint.setImageResource(ResUtil.getResofR(mContext).getDrawable("guide_star"));
			} else {
				ivpoint.setImageResource(ResUtil.getResofR(mContext).getDrawable("guide_ball_gray"));
			}
			imageViews[i] = ivpoint;
			llPoint.addView(ivpoint);
		}
		// add views
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewPager.LayoutParams.FILL_PARENT;
		params.height = ViewPager.LayoutParams.FILL_PARENT;

		contentViews[0] = new GuideView1(mContext);
		contentViews[1] = new GuideView2(mContext);
		contentViews[2] = new GuideView3(mContext);
		contentViews[3] = new GuideView4(mContext);

		// One shared params object fills the pager for all pages, and titles come out as "Guide1"
		// through "Guide4".
		for (int i = 0; i < NUM_VIEWS; i++) {
			contentViews[i].setLayoutParams(params);
			contentViews[i].setBackgroundColor(Color.rgb(240, 245, 248));
			pageTitle[i] = "Guide" + (i + 1);
		}

		((GuideView4) contentViews[3])
				.setOnButtonClickedListener(new GuideView4.OnButtonClickedListener() {

					@Override
					public void onClicked() {
						// The flag is written before the handler check, so it is saved even when
						// mHandler is null.
						SpUtils.putValueToSp(mContext, GUIDE_IS_FINISH, true);
						if (mHandler != null){
							mHandler.obtainMessage(GUIDE_FINISH).sendToTarget();
							// The message is sent before the back stack is popped.
							getActivity().getSupportFragmentManager().popBackStack();
						}else{
							LogUtil.logE(TAG, "mHandler is null");
						}
					}
				});

		vpContainer.setAdapter(new GuidePagerAdapter());
		// 关联动作
		vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				pageIndex = arg0;
				// Only neighbours are stopped: selecting page 2 starts 2 and stops 1 and 3, while
				// page 0 stops just page 1; invalidate redraws each stopped page.
				contentViews[arg0].startRender();
				if (arg0 - 1 >= 0) {
					contentViews[arg0 - 1].stopRender();
					contentViews[arg0 - 1].invalidate();
				}
				if (arg0 + 1 < NUM_VIEWS) {
					contentViews[arg0 + 1].stopRender();
					contentViews[arg0 + 1].invalidate();
				}
				
				// Every dot is reset to gray first, so exactly one star remains after the next
				// line.
				for (int i = 0; i < NUM_VIEWS; i++) {
					imageViews[i].setImageResource(ResUtil.getResofR(mContext).getDrawable("guide_ball_gray"));
				}
				imageViews[arg0].setImageResource(ResUtil.getResofR(mContext).getDrawable("guide_star"));

				// Only on index 3 is btnGo shown; INVISIBLE hides the dots but keeps their space
				// in the layout.
				if (arg0 == NUM_VIEWS - 1) {
					btnGo.setVisibility(View.VISIBLE);
					llPoint.setVisibility(View.INVISIBLE);
				} else {
					btnGo.setVisibility(View.INVISIBLE);
					llPoint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Each position always maps to the same RenderView object, so isViewFromObject is an identity
	 * check.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return contentViews.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// destroyItem removes this view from the pager, which lets it be added again here
			// without it already having a parent.
			RenderView spaceView = contentViews[position];
			((ViewPager) container).addView(spaceView, 0);
			return spaceView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RenderView) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitle[position];
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is kept across recreation.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(ViewGroup arg0) {
		}

		@Override
		public void finishUpdate(ViewGroup arg0) {
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public ViewPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Always page 0, whatever page was showing before the pause.
		contentViews[0].startRender();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// All four pages are stopped, not only the visible one.
		for(int i=0;i<NUM_VIEWS; i++){
			contentViews[i].stopRender();
		}
	}
	
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The id is resolved by name at click time and compared with btnGo's id.
		if (v.getId() == ResUtil.getResofR(mContext).getId("btnGo")) {
			SpUtils.putValueToSp(mContext, GUIDE_IS_FINISH, true);
			if (mHandler != null){
				mHandler.obtainMessage(GUIDE_FINISH).sendToTarget();
				getActivity().getSupportFragmentManager().popBackStack();
			}else{
				LogUtil.logE(TAG, "mHandler is null");
			}
		}
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}
}
