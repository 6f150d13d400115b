/*
 * Shows a full-screen, three-page introduction in a ViewPager, with a row of dots that marks the
 * visible page. onCreate finds its views by name through ResUtil, then initViewPager inflates one
 * page for each entry of topImgArrays and adds a matching dot. The page-change listener keeps
 * currentSelected, the dots and the go button in step. Back moves one page left until the first
 * page, where it finishes with the ACTIVITY_FINISH extra; the go button stores GUIDE_IS_FINISH in
 * shared preferences and finishes with RESULT_OK.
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

import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

import java.util.ArrayList;

/**
 * 首次引导页
 */
public class GuideActivity extends Activity  implements View.OnClickListener  {
	
	/**
	 * Extra key set to true in the result Intent when the user backs out of the first page, so the
	 * caller can tell this apart from a completed guide.
	 */
	public static final String ACTIVITY_FINISH = "activityfinish";
	/**
	 * Shared-preference key written as true only when the go button is tapped.
	 */
	public static final String GUIDE_IS_FINISH = "guideisfinish";
	public static final int GUIDE_FINISH = 87787656;
    /**
     * Page count returned by the adapter; it must equal the length of topImgArrays and
     * centerImgArrays, because pages and dots are built from those arrays.
     */
    private static final int NUM_VIEWS = 3;
    String [] pageTitle = new String [NUM_VIEWS];
    
    private Button btnGo;
    private LinearLayout llPoint;
    private ViewPager vpContainer;
    private ArrayList<View> pageViews = new ArrayList<View>();
    private ImageView[] imageViews;
    /**
     * Page last reported by onPageSelected; it starts at 0 to match the first dot drawn white, and
     * onBackPressed reads it.
     */
    private int currentSelected;
    /**
     * Drawable names resolved through ResUtil; entry i is the top image of page i and pairs with
     * centerImgArrays[i].
     */
    private String[] topImgArrays = {"top_guide_1", "top_guide_2", "top_guide_3"};
    private String[] centerImgArrays = {"center_guide_1", "center_guide_2", "center_guide_3"};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; with FLAG_FULLSCREEN it hides both
        // the title bar and the status bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtil.getResofR(this).getLayout("self_guide_fragment"));
        
        
        vpContainer = (ViewPager)findViewById(ResUtil.getResofR(this).getId("vpContainer"));
        btnGo = (Button)findViewById(ResUtil.getResofR(this).getId("btnGo"));
        llPoint = (LinearLayout)findViewById(ResUtil.getResofR(this).getId("llPoint"));
        
        btnGo.setOnClickListener(this);
        initViewPager();
    }
    
    private void initViewPager(){
    	pageViews = new ArrayList<View>();
    	imageViews = new ImageView[topImgArrays.length];
        for(int i = 0; i < topImgArrays.length; i++){
        	// Inflated with a null parent, so the adapter can attach the page to the pager later.
        	View v = LayoutInflater.from(getApplicationContext()).inflate(ResUtil.getResofR(this).getLayout("introduce_item"), null);
        	ImageView guideTop = (ImageView) v.findViewById(ResUtil.getResofR(this).getId("guide_top_img"));
        	ImageView guideCenter = (ImageView) v.findViewById(ResUtil.getResofR(this).getId("guide_center_img"));
        	
        	guideTop.setImageResource(ResUtil.getResofR(this).getDrawable(topImgArrays[i]));
        	guideCenter.setImageResource(ResUtil.getResofR(this).getDrawable(centerImgArrays[i]));
        	
        	pageViews.add(v);
        	ImageView ivpoint = new ImageView(this);
        	// Each dot is 8 dp square, but the margins are raw pixels, 15 px on each side.
        	LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(UIUtil.dip2px(this, 8), UIUtil.dip2px(this, 8));
        	la.setMargins(15, 0, 15, 0);
        	ivpoint.setLayoutParams(la);
        	
        	// Only the first dot starts white, because the pager opens on page 0.
        	if(i == 0){
        		ivpoint.setImageResource(ResUtil.getResofR(this).getDrawable("circle_image_white"));
        	}else{
        		ivpoint.setImageResource(ResUtil.getResofR(this).getDrawable("circle_image_alpha"));
        	}
        	
            imageViews[i] = ivpoint;
            llPoint.addView(ivpoint);
        }
        
        vpContainer.setAdapter(new GuidePagerAdapter());
        vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentSelected = position;
				// Sets every dot to the translucent image first and then the selected one to
				// white, so exactly one dot is lit; pageViews.size() equals the length of
				// imageViews.
				for(int i=0;i<pageViews.size();i++){
					imageViews[i].setImageResource(ResUtil.getResofR(GuideActivity.this).getDrawable("circle_image_alpha"));
		        }
				imageViews[position].setImageResource(ResUtil.getResofR(GuideActivity.this).getDrawable("circle_image_white"));
				// Page 2 is the last of the three pages; there the go button takes the place of
				// the dots, and on any other page the dots come back.
				if(position == 2){
					btnGo.setVisibility(View.VISIBLE);
					llPoint.setVisibility(View.INVISIBLE);
				}else{
					btnGo.setVisibility(View.INVISIBLE);
					llPoint.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
    }
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("Guide", "onResume!");
	}
	@Override
	public void onPause() {
		super.onPause();
	}
    
    @Override
	public void onBackPressed () {
		// On page 0 it finishes with RESULT_OK and ACTIVITY_FINISH, without writing
		// GUIDE_IS_FINISH. Otherwise it animates one page left, so leaving from page 2 takes three
		// presses: 2 to 1, 1 to 0, then finish.
		if(currentSelected == 0){
			Intent i = new Intent();
			i.putExtra(ACTIVITY_FINISH, true);
			setResult(Activity.RESULT_OK, i);
			finish();
		}else{
			vpContainer.setCurrentItem(currentSelected - 1, true);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResUtil.getResofR(this).getId("btnGo")){
			// The preference is written before finish, so it is stored even though the result
			// Intent carries no extra.
			SpUtils.putValueToSp(this, GUIDE_IS_FINISH, true);
			setResult(Activity.RESULT_OK);
			finish();
		}
		
	}
	
	/**
	 * ViewPager数据适配器
	 */
	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Returns the constant rather than pageViews.size(), so positions 0 to 2 must exist in
			// pageViews.
			return NUM_VIEWS;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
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
			// Returns no adapter state, so onCreate rebuilds the pages each time the activity is
			// created.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}
	}
}
