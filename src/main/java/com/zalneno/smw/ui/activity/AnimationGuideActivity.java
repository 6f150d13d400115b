/*
 * Shows a full-screen, four-page animated guide in a ViewPager, with a row of dot indicators and a
 * final button. Each page is a RenderView built once in initViewPager and handed out by the
 * adapter. The page-change listener starts rendering on the selected page, stops its neighbours,
 * moves the star marker, and swaps the dots for the button on the last page. Finishing from the
 * last page writes GUIDE_IS_FINISH to preferences and returns RESULT_OK with no extras. Backing
 * out of the first page returns RESULT_OK with the ACTIVITY_FINISH extra instead, so the caller
 * can tell the two exits apart.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.smw.ui.widget.GuideResource;
import com.zalneno.smw.ui.widget.GuideView1;
import com.zalneno.smw.ui.widget.GuideView2;
import com.zalneno.smw.ui.widget.GuideView3;
import com.zalneno.smw.ui.widget.GuideView4;
import com.zalneno.smw.ui.widget.RenderView;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

public class AnimationGuideActivity extends Activity implements View.OnClickListener {
	public static final int GUIDE_FINISH = 87787656;
	public static final String ACTIVITY_FINISH = "activityfinish";
	public static final String GUIDE_IS_FINISH = "guideisfinish";
	private ViewPager vpContainer;
	private Button btnGo;
	private LinearLayout llPoint;

	private static final int NUM_VIEWS = 4;

	RenderView[] contentViews = new RenderView[NUM_VIEWS];
	String[] pageTitle = new String[NUM_VIEWS];
	private ImageView[] imageViews;
	/**
	 * Index of the page last reported by onPageSelected. It starts at 0, and onBackPressed uses it
	 * to decide whether to leave or step back.
	 */
	private int currentSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Runs before the layout is set and before any GuideView is constructed in initViewPager.
		GuideResource.load(this);
		setContentView(ResUtil.getResofR(this).getLayout("guide_fragment"));

		vpContainer = (ViewPager) findViewById(ResUtil.getResofR(this).getId("vpContainer"));
		btnGo = (Button) findViewById(ResUtil.getResofR(this).getId("btnGo"));
		llPoint = (LinearLayout) findViewById(ResUtil.getResofR(this).getId("llPoint"));
		btnGo.setOnClickListener(this);
		initViewPager();
	}

	private void initViewPager() {
		imageViews = new ImageView[NUM_VIEWS];
		for (int i = 0; i < NUM_VIEWS; i++) {
			ImageView ivpoint = new ImageView(this);
			LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
					UIUtil.dip2px(this, 20.0F),UIUtil.dip2px(this, 20.0F));
			la.setMargins(15, 0, 15, 0);
			ivpoint.setLayoutParams(la);
			// The first dot starts as the star because the pager opens on page 0. The listener is
			// attached only after the adapter, so onPageSelected is not called for that initial
			// page.
			if (i == 0) {
				ivpoint.setImageResource(ResUtil.getResofR(this).getDrawable("guide_star"));
			} else {
				ivpoint.setImageResource(ResUtil.getResofR(this).getDrawable("guide_ball_gray"));
			}
			imageViews[i] = ivpoint;
			llPoint.addView(ivpoint);
		}
		
		// One params object is shared by every page, making each fill the pager.
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewPager.LayoutParams.FILL_PARENT;
		params.height = ViewPager.LayoutParams.FILL_PARENT;

		contentViews[0] = new GuideView1(this);
		contentViews[1] = new GuideView2(this);
		contentViews[2] = new GuideView3(this);
		contentViews[3] = new GuideView4(this);

		for (int i = 0; i < NUM_VIEWS; i++) {
			contentViews[i].setLayoutParams(params);
			contentViews[i].setBackgroundColor(Color.rgb(240, 245, 248));
			// Titles run Guide1 to Guide4 and are served by the adapter's getPageTitle.
			pageTitle[i] = "Guide" + (i + 1);
		}
		((GuideView4) contentViews[3])
				.setOnButtonClickedListener(new GuideView4.OnButtonClickedListener() {

					@Override
					public void onClicked() {
						// Same exit as btnGo in onClick: remember that the guide was completed,
						// then return RESULT_OK without extras.
						SpUtils.putValueToSp(AnimationGuideActivity.this, GUIDE_IS_FINISH, true);
						setResult(Activity.RESULT_OK);
						finish();
					}

				});

		vpContainer.setAdapter(new GuidePagerAdapter());
		vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				Log.i("Guide", "onPageSelected = " + position);
				currentSelected = position;
				// Only the selected page and its direct neighbours are touched. For example,
				// selecting 2 starts page 2 and stops pages 1 and 3, while the range checks skip
				// the missing neighbour at positions 0 and 3.
				contentViews[position].startRender();

				int pre = position - 1;
				if (pre >= 0)
					contentViews[pre].stopRender();

				int next = position + 1;
				if (next < NUM_VIEWS)
					contentViews[next].stopRender();
				
				// Every dot is reset to grey before the selected one becomes the star, so exactly
				// one star is shown.
				for(int i = 0; i < NUM_VIEWS; i++){
					imageViews[i].setImageResource(ResUtil.getResofR(AnimationGuideActivity.this).getDrawable("guide_ball_gray"));
				}
				imageViews[position].setImageResource(ResUtil.getResofR(AnimationGuideActivity.this).getDrawable("guide_star"));
				// Page 3 is the last of the NUM_VIEWS pages, and there the go button takes the
				// place of the dots.
				if(position == 3){
					btnGo.setVisibility(View.VISIBLE);
					llPoint.setVisibility(View.INVISIBLE);
				}else{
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

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return NUM_VIEWS;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the prebuilt view itself as the page key instead of creating one. This lets
			// isViewFromObject compare by identity, and the same object is added again if the page
			// is recreated after destroyItem.
			RenderView contentView = contentViews[position];

			((ViewPager) container).addView(contentView, 0);
			return contentView;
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
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Guide", "onResume!");
		// Starts rendering the first page when resumed; onPause stops all pages.
		contentViews[0].startRender();
	}

	@Override
	public void onPause() {
		super.onPause();
		for (int i = 0; i < NUM_VIEWS; i++)
			contentViews[i].stopRender();
	}

	@Override
	public void onBackPressed() {
		// Back on the first page leaves the guide and flags ACTIVITY_FINISH. On any later page it
		// scrolls one page back with animation, for example from 2 to 1, which in turn fires
		// onPageSelected.
		if (currentSelected == 0) {
			Intent i = new Intent();
			i.putExtra(ACTIVITY_FINISH, true);
			setResult(Activity.RESULT_OK, i);
			finish();
		} else {
			vpContainer.setCurrentItem(currentSelected - 1, true);
		}

	}

	@Override
	public void onClick(View v) {
		// Compares against the id resolved by name at runtime, the same lookup used to find btnGo
		// in onCreate.
		if(v.getId() == ResUtil.getResofR(this).getId("btnGo")){
			SpUtils.putValueToSp(AnimationGuideActivity.this, GUIDE_IS_FINISH, true);
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
