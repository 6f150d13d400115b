/*
 * Turns a ScrollView holding a vertical LinearLayout into a one-row ticker. Every five seconds it
 * scrolls down by one child height, taking about 500 ms in 40 ms steps. When the last child is
 * showing, it moves that child to the front so the cycle never runs out. Callers reset with
 * prepare and add children, then either call done so each child's first layout reports its height,
 * or call flush and set a fixed height with setChildrenHeight. The handler ignores every message
 * while paused is set.
 */
package com.zalneno.smw.service.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalneno.smw.utils.ResUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleScrollView implements View.OnLayoutChangeListener{
	private static final int DURATION = 500;
	private static final int DEALY = 5000;
	private static final int ANIMATION_DELAY = 40;//ms
	/**
	 * paused drops handler messages, looped marks that the timer has started, and close_on_layout
	 * makes onLayoutChange ignore callbacks.
	 */
	boolean looped, close_on_layout, paused = false;
	List<View> children = new ArrayList<View>();
	
	Context context;
	ScrollView scrollView;
	LinearLayout container;
	
	public SingleScrollView(View root) {
		this.context = root.getContext();
		ResUtil res = ResUtil.getResofR(this.context);
		this.scrollView = (ScrollView)root.findViewById(res.getId("sv_content"));
		this.container = (LinearLayout)root.findViewById(res.getId("ll_container"));
	}
	
	public LinearLayout getContainer() {
		return container;
	}

	public ScrollView getRoot() {
		return scrollView;
	}

	public void addView(View child) {
		children.add(child);
	}
	
	/**
	 * Pauses the loop so pending messages are dropped, and clears both the list and the container
	 * before new children are added.
	 */
	public void prepare() {
		paused = true;
		looped = false;
		children.clear();
		container.removeAllViews();
	}
	
	/**
	 * Adds the children without layout listeners and sets close_on_layout, so nothing is measured;
	 * the loop then starts only through setChildrenHeight.
	 */
	public void flush() {
		close_on_layout = true;
		
		for (int i = 0; i < children.size(); i++) {
			View child = children.get(i);
			container.addView(child);
		}
	}
	
	int child_height;
	public void done() {
		close_on_layout = false;
		
		// One slot per child, holding -1 until that child reports a layout.
		heights = new int[children.size()];
		Arrays.fill(heights, -1);
		
		for (int i = 0; i < heights.length; i++) {
			View child = children.get(i);
			if(child != null){
				child.addOnLayoutChangeListener(this);
				container.addView(child);
			}
		}
		
		container.invalidate();
		container.requestLayout();
	}
	
	/**
	 * Forces every child already in the container to the given height. On the first call after
	 * prepare it clears any queued messages, unpauses, and schedules the first switch five seconds
	 * later.
	 */
	public void setChildrenHeight(int height) {
		int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = container.getChildAt(i);
			ViewGroup.LayoutParams p = child.getLayoutParams();
			p.height = height;
			child.setLayoutParams(p);
		}
		
		child_height = height;
		
		// For example, 100-pixel children over 500 ms give 200 pixels per second.
		scroll_speed = child_height / (DURATION / 1000f);
		if(!looped) {
			paused = false;
			looped = true;
			mHandler.removeMessages(MSG_VIEW_SWITCH_NOTIFY);
			mHandler.removeMessages(MSG_VIEW_SCROLL_TO_LAST);
			mHandler.removeMessages(MSG_VIEW_SCROLL);
			mHandler.sendEmptyMessageDelayed(MSG_VIEW_SWITCH_NOTIFY, DEALY);
		}
	}
	
	public int getChildrenHeight() {
		return child_height;
	}
	
	int[] heights;
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if(close_on_layout)
			return;
		// Records this child's laid-out height. Only when every slot is positive are all children
		// and the scroll view sized to the tallest; heights of 80, 120 and 100 give 120.
		final int index = children.indexOf(v);
		heights[index] = Math.abs(bottom - top);
		int num = 0;
		int max = -1;
		for (int i = 0; i < heights.length; i++) {
			if(heights[i] > 0){
				num++;
				max = Math.max(max, heights[i]);
			};
		}
		
		if(num == heights.length){
			// Set before resizing, so the layout passes triggered below are ignored.
			close_on_layout = true;
			
			child_height =  max;
			scroll_speed = child_height / (DURATION / 1000f);
		
			// One params object is shared by all children and the scroll view, so the viewport
			// shows exactly one child.
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, child_height);
			for (int i = 0; i < num; i++) {
				View child = children.get(i);
				child.removeOnLayoutChangeListener(this);
				child.setLayoutParams(params);
			}
			scrollView.setLayoutParams(params);
				
			if(!looped) {
				paused = false;
				looped = true;
				mHandler.removeMessages(MSG_VIEW_SWITCH_NOTIFY);
				mHandler.removeMessages(MSG_VIEW_SCROLL_TO_LAST);
				mHandler.removeMessages(MSG_VIEW_SCROLL);
				mHandler.sendEmptyMessageDelayed(MSG_VIEW_SWITCH_NOTIFY, DEALY);
			}
		}
	}

	private static final int MSG_VIEW_SWITCH_NOTIFY = 1;
	private static final int MSG_VIEW_SCROLL_TO_LAST = 2;
	private static final int MSG_VIEW_SCROLL = 3;
	
	int cursor;
	int loop_count;
	float scroll_speed;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(paused) return;
			switch(msg.what){
				case MSG_VIEW_SWITCH_NOTIFY:
				{
					int count = children.size();
					if(count > 1){
						// Once the last child is on screen, the list is rotated instead of
						// scrolled further.
						if(cursor == count - 1){
							mHandler.sendEmptyMessage(MSG_VIEW_SCROLL_TO_LAST);
						}else{
							// Snaps to the exact offset of the current child, which corrects any
							// rounding left by the stepwise scroll.
							scrollView.scrollTo(0, child_height * cursor);
							
							loop_count = 0;
							mHandler.sendEmptyMessage(MSG_VIEW_SCROLL);
						}
					}
					break;
				}
					
				case MSG_VIEW_SCROLL_TO_LAST:
				{
					int count = children.size();
					if(count > 1){
						// Move the last child to the front and restart scrolling from the top
						View lastView = children.remove(count - 1);
						children.add(0, lastView);
						
						// The child that was showing now sits at offset 0, so scrolling to the top
						// keeps the same picture, and the next scroll reveals the child that used
						// to be first.
						container.removeView(lastView);
						container.addView(lastView, 0);
						scrollView.invalidate();
						lastView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						lastView.getLayoutParams().height = child_height;

						cursor = 0;
						
						scrollView.scrollTo(0, 0);
						
						loop_count = 0;
						mHandler.sendEmptyMessage(MSG_VIEW_SCROLL);
					}
					break;
				}	
					
				case MSG_VIEW_SCROLL:{
					int count = children.size();
					
					if(count > 1){
						// DURATION / ANIMATION_DELAY is 12 steps. With 100-pixel children each
						// step is (int)(100 * 40 / 500 + 0.5) = 8, so 12 steps cover 96 pixels and
						// the next switch snaps the rest. Waiting 4500 ms after the last step
						// keeps switches five seconds apart.
						if(loop_count == (DURATION / ANIMATION_DELAY)){
							cursor++;
							mHandler.sendEmptyMessageDelayed(MSG_VIEW_SWITCH_NOTIFY, DEALY - DURATION);
						}else{
							int dy = (int) (child_height * 40.0f / 500.0f + 0.5f);
							scrollView.scrollBy(0, dy);
							loop_count++;
							mHandler.sendEmptyMessageDelayed(MSG_VIEW_SCROLL, ANIMATION_DELAY);
						}
					}
					break;
				}
			}
		}
	};
}
