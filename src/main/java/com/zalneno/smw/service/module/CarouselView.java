/*
 * Drives a banner carousel: a CircleViewPager in a header sized from the screen width, a title, a
 * row of dot indicators and a timer that advances the page. The constructors find the child views,
 * then draw the two dot bitmaps. setAdapter attaches the pager adapter and registers an observer
 * that resizes the dot row when the data changes, and page selection updates the title and the lit
 * dot. A Timer posts a message every five seconds to a Handler that moves to the next page, and
 * the timerCanceled flag shared by startAD, cancelAD and the Handler lets dragging, onPause and
 * onResume stop and restart the cycle.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CarouselView {
	View root;
	Context context ;
	
	CircleViewPager carouselViewPager = null;
	TextView carouselTitleTextView = null;
	TextView curPageTextView = null;
	TextView totalpageTitleTextView = null;
	LinearLayout ll_points = null;
	View ad_head_view = null;
	View title_area = null;
	CircleCarouselPagerAdapter carouselPagerAdapter;

	/**
	 * Seconds; startAD multiplies it by 1000 for both the first delay and the period.
	 */
	private final int carouselInterval = 5;// 轮播的间隔时间
	Timer timer;
	List<ImageView> viewCaches = new ArrayList<ImageView>();
	/**
	 * Index of the dot drawn white, -1 before any is chosen; setupPoints relights it after
	 * resizing.
	 */
	int selected = -1;

	private Bitmap white_image,gray_image;
	LinearLayout.LayoutParams point_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	
	/**
	 * True while no timer runs; the Handler checks it so that messages still queued after a cancel
	 * are dropped while it is set.
	 */
	boolean timerCanceled = true;
	/**
	 * Created without a Looper argument, so it binds to the thread that builds this object and
	 * page changes run there, not on the Timer thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(timerCanceled) return;
			if (null != carouselViewPager && carouselPagerAdapter != null) {
				int index = carouselViewPager.getCurrentItem();
				int len = carouselPagerAdapter.getCount();
				if(len>1){
					// Wraps to the first page after the last: with 5 pages, item 4 goes to 0. A
					// single page never moves.
					index = (index+1) % len;
					carouselViewPager.setCurrentItem(index);
					
				}
			}
		}
	};
	
	
	public CarouselView(View root){
		this.root = root;
		context = root.getContext();
		initCarouselView();
		initPointImages();
	}
	
	public CarouselView(Context context){
		this.context = context;
		ResUtil res = ResUtil.getResofR(context);
		root = View.inflate(context,res.getLayout("voice_information_list_item1"), null);
		initCarouselView();
		initPointImages();
	}
	
	/**
	 * Both dots are 8dp circles of the same white; the gray one differs only by alpha 102 of 255,
	 * and each dot gets 5dp side and bottom margins.
	 */
	private void initPointImages(){
		int width = CommonUtil.dip2px(context, 8);
		white_image = Bitmap.createBitmap(width, width, Config.ARGB_8888);
		gray_image = Bitmap.createBitmap(width, width, Config.ARGB_8888);
		
		Paint pixel = new Paint();
		pixel.setAntiAlias(true);
		pixel.setColor(Color.WHITE);
		Canvas canvas = new Canvas();
		canvas.setBitmap(white_image);
		canvas.drawCircle(width/2, width/2, width/2, pixel);
		pixel.setAlpha(102);//40%不透明
		canvas.setBitmap(gray_image);
		canvas.drawCircle(width/2, width/2, width/2, pixel);
		
		int margin = CommonUtil.dip2px(context, 5);
		point_params.setMargins(margin, 0, margin, margin);
		point_params.gravity = Gravity.BOTTOM;
	}
	
	View initCarouselView(){
		
		final ResUtil res = ResUtil.getResofR(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		
		View carouselView = this.root;
		
		ad_head_view = carouselView.findViewById(res.getId("ad_head_view"));
		ViewGroup.LayoutParams para = ad_head_view.getLayoutParams();
		// The header keeps a fixed 0.3125 height-to-width ratio: a 1080 px wide screen gives 337
		// px.
		int itemheight = (int) (screenWidth * 0.3125F);
		para.height = itemheight;
		para.width = screenWidth;
		ad_head_view.setLayoutParams(para);
		carouselViewPager = (CircleViewPager) carouselView.findViewById(res
				.getId("circle_carousle_info_vp"));
		carouselTitleTextView = (TextView) carouselView.findViewById(res
				.getId("carousle_title_tv"));
		curPageTextView = (TextView) carouselView.findViewById(res
				.getId("cur_page_tv"));
		totalpageTitleTextView = (TextView) carouselView.findViewById(res
				.getId("total_page_tv"));
		title_area = carouselView.findViewById(res.getId("ll_title_area"));
		ll_points = (LinearLayout) carouselView.findViewById(res
				.getId("ll_points"));

		

		setSelectedPoint(0);
		setTotalPageTitleSize(1);
		carouselViewPager
				.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						RecommADListResponse.AdItem articleBasicVo = carouselPagerAdapter.getElement(arg0);
						carouselTitleTextView.setText(articleBasicVo.adTitle);
						Log.i("Circle","makeTitleAreaVisibility = "+ (TextUtils.isEmpty(articleBasicVo.adTitle)));
						
						setSelectedPoint(carouselViewPager.getFixPosition());
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {// 手动滑动时关闭定时器
							cancelAD();
						} else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {// 手动滑动结束时，开启定时器
							startAD();
						}
					}
				});
		return carouselView;
	}
	
	public View getView(){
		return root;
	}
	
	
	
	
	/**
	 * Passing the adapter already in use only refreshes it; a new one gets a data observer and
	 * starts on item 1. The observer takes two from the page count when there is more than one
	 * page, so 5 pages give 3 dots, while 0 or 1 page gives that many dots.
	 */
	public void setAdapter(CircleCarouselPagerAdapter adapter){
		if(carouselPagerAdapter == adapter){
			carouselPagerAdapter.notifyDataSetChanged();
		}else{
			carouselPagerAdapter = adapter;
			carouselPagerAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					int len = carouselPagerAdapter.getCount();
					if(len>1){
						len -= 2;
					}
					setupPoints(len);
				}
			});
			carouselViewPager.setAdapter(carouselPagerAdapter);
			carouselViewPager.setCurrentItem(1);
		}
	}
	
	public CircleCarouselPagerAdapter getPagerAdapter(){
		return carouselPagerAdapter;
	}
	
	

	
	void setSelectedPoint(int idx){
		if(selected>=0){
			ImageView image = (ImageView) ll_points.getChildAt(selected);
			if(image !=null ){
				image.setImageBitmap(gray_image);
			}
		}
		ImageView image = (ImageView) ll_points.getChildAt(idx);
		if(image !=null ){
			image.setImageBitmap(white_image);
		}
		selected = idx;
	}
	
	/**
	 * Resizes the dot row to len: surplus dots are removed from the end into viewCaches, missing
	 * ones are taken back from the cache last in, first out, or created, and every added dot
	 * starts gray. With 5 dots and len 3, dots 4 and 3 go to the cache.
	 */
	void setupPoints(int len){
		LinearLayout parent = ll_points;
		int count = parent.getChildCount();
		if(count>len){
			while(count>len){
				count--;
				View view = parent.getChildAt(count);
				if(view !=null){
					parent.removeView(view);
					viewCaches.add((ImageView) view);
				}
			}
		}else if(count < len){
			int extras = len - count;
			for(int i=0;i<extras;i++){
				ImageView view = null;
				if(viewCaches.size()>0){
					view = viewCaches.remove(viewCaches.size()-1);
				}else{
					view = new ImageView(context);
				}
				view.setImageBitmap(gray_image);
				parent.addView(view);
				view.setLayoutParams(point_params);
			}
		}
		if(selected >=0 && selected <len){
			ImageView image = (ImageView) parent.getChildAt(selected);
			image.setImageBitmap(white_image);
		}
	}
	
	
	void setTotalPageTitleSize(int size) {
		// Pads single digits with a zero: 1 shows as 01, 12 as 12.
		boolean getZero = size < 10;
		totalpageTitleTextView.setText( (getZero?"0":"")+Integer.toString(size));
	}
	
	
	/**
	 * Builds a new Timer on each start because a cancelled java.util.Timer cannot schedule again;
	 * the first tick comes after one full interval, not at once.
	 */
	void startAD() {

		if (timerCanceled) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}, carouselInterval * 1000, carouselInterval * 1000);
			timerCanceled = false;
		}

	}

	void cancelAD() {
		if(!timerCanceled){
			timer.cancel();
			timerCanceled = true;
		}
	}
	
	public void onResume(){
		startAD();
	}
	
	public void onPause(){
		cancelAD();
	}
	
}
