/*
 * Shows a full-screen, swipeable series of guide images, one page per entry of
 * AppConfig.localguide, with a start button that appears only on the last page. Every page view is
 * inflated up front in initViewPager and kept in pageViews, and the inner adapter just attaches
 * and detaches those cached views. The activity ends in one of two ways. The button records the
 * guide-finished flag and returns RESULT_OK with no extras. Backing out of the first page returns
 * RESULT_OK carrying ACTIVITY_FINISH, so the caller can tell the two apart.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

import java.util.ArrayList;

public class NewGuideActivity extends Activity implements View.OnClickListener{
	public static final String GUIDE_IS_FINISH = "guideisfinish";
    public static final String ACTIVITY_FINISH = "activityfinish";
	/**
	 * Sized from the same array as the pages, so getPageTitle can index it by any page position
	 * the pager asks for.
	 */
	String[] pageTitle = new String[AppConfig.localguide.length];
	private ViewPager vpContainer;
    private Button btnGo;
    private LinearLayout llPoint;
    private ArrayList<View> pageViews = new ArrayList<View>();
    private String[] centerImgArrays = AppConfig.localguide;
    /**
     * Index of the page the pager last reported as selected. It starts at 0, matching the first
     * page shown, and drives back navigation.
     */
    private int currentSelected;

    public static final int GUIDE_FINISH = 87787656;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because requesting a feature
        // after content is added makes the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去状态栏
        setContentView(ResUtil.getResofR(NewGuideActivity.this).getLayout("self_guide_fragment"));
        vpContainer = (ViewPager)findViewById(ResUtil.getResofR(NewGuideActivity.this).getId("vpContainer"));
        btnGo = (Button)findViewById(ResUtil.getResofR(NewGuideActivity.this).getId("btnGo"));
        llPoint = (LinearLayout)findViewById(ResUtil.getResofR(NewGuideActivity.this).getId("llPoint"));
        llPoint.setVisibility(View.GONE);
        btnGo.setOnClickListener(this);
		// Alpha 0 keeps the button drawn fully transparent. onPageSelected only toggles its
		// visibility, so on the last page it becomes clickable without being painted.
		btnGo.setAlpha(0);
		initViewPager();
    }

    private void initViewPager() {
        pageViews = new ArrayList<View>();
        // One page per image name, and each name is resolved to a drawable through ResUtil, so
        // every entry must exist as a drawable resource.
        for (int i = 0;i < centerImgArrays.length;i++) {
            View v = LayoutInflater.from(getApplicationContext()).inflate(ResUtil.getResofR(NewGuideActivity.this).getLayout("new_introduce_item"), null);
            ImageView guideCenter = (ImageView) v.findViewById(ResUtil.getResofR(NewGuideActivity.this).getId("guide_center_img"));
            guideCenter.setImageResource(ResUtil.getResofR(NewGuideActivity.this).getDrawable(centerImgArrays[i]));
            pageViews.add(v);
        }
        // The adapter is set only after the list is complete, because getCount reads the config
        // length and instantiateItem indexes pageViews directly.
        vpContainer.setAdapter(new GuidePagerAdapter());
        
        vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentSelected = position;
                // For example, with four guide images only position 3 shows the button, and
                // swiping back to 2 hides it again.
                if(position==AppConfig.localguide.length-1){
           		btnGo.setVisibility(View.VISIBLE);
           	}else{
           		btnGo.setVisibility(View.INVISIBLE);
           	}
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }


            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Guide","onResume!");

    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onBackPressed() {
        // On the first page, back closes the guide and tags the result with ACTIVITY_FINISH. On
        // any other page it steps one page back with animation, e.g. from page 2 to page 1.
        if(currentSelected == 0) {
            Intent i = new Intent();
            i.putExtra(ACTIVITY_FINISH, true);
            setResult(Activity.RESULT_OK, i);
            finish();
        } else {
            vpContainer.setCurrentItem(currentSelected - 1, true);
        }
    }
    
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return AppConfig.localguide.length;
        }

        @Override
        public void startUpdate(ViewGroup arg0) {
        }


        /**
         * Returns the view itself as the page key, which is what lets isViewFromObject compare by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup arg0) {
        }


        /**
         * Only detaches the cached view. It stays in pageViews and is re-added when the page comes
         * back into range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container)
                    .removeView(pageViews.get(position));

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public Parcelable saveState() {
            // Returning null leaves the pager nothing extra to save or restore for this adapter.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitle[position];
        }
    }

	@Override
	public void onClick(View arg0) {
		// Checked by id so clicks from any other view sharing this listener are ignored. The flag
		// is written through SpUtils before the result is set and the activity finishes.
		if (arg0.getId() == ResUtil.getResofR(NewGuideActivity.this).getId("btnGo")) {
			SpUtils.putValueToSp(NewGuideActivity.this, GUIDE_IS_FINISH, true);
	        setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
