/*
 * Abstract BaseAdapter that keeps a scrolling flag which subclasses can read through isScrolling.
 */
package com.zalneno.smw.ui.adapter;

import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter {

	// 指定listview是否处于滚动的标识
	protected boolean isScrolling;

	public boolean isScrolling() {
		return isScrolling;
	}

	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}
}
