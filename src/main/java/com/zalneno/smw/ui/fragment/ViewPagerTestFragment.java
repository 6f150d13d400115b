/*
 * Fills two ViewPagers with the same ten pages, each page listing five random five-character
 * strings. createAdapter2 builds one ArrayAdapter per tab name and wraps the list in ATFAdapter.
 * ATFAdapter inflates each page's view once, turning every adapter row into a child of a
 * LinearLayout, and caches it by position. destroyItem only detaches a page, so revisiting it
 * reuses the cached view.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.zalneno.smw.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerTestFragment extends BaseFragment {
	View root;
	ViewPager pager1;
	ViewPager pager2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(ResUtil.getResofR(getActivity()).getLayout("viewpager_test"), container, false);
		pager1 = (ViewPager)root.findViewById(ResUtil.getResofR(getActivity()).getId("pager1"));
		pager2 = (ViewPager)root.findViewById(ResUtil.getResofR(getActivity()).getId("pager2"));
		// The tab names supply both the page count and the characters drawn for the list items.
		String[] tabNames = new String[] {"一","二","三","四","五","六","七","八","九","十"};
		pager1.setAdapter(createAdapter2(tabNames));
		pager2.setAdapter(createAdapter2(tabNames));
		return root;
	}
	
	private PagerAdapter createAdapter2(String[] tabNames)
	{
		List<ArrayAdapter<String>> fragments = 
				new ArrayList<ArrayAdapter<String>>(tabNames.length);
		// One buffer is reused for every item, and new String(chars) copies it, so later
		// overwrites don't change strings already added.
		char[] chars = new char[5];
		for(int i = 0; i < tabNames.length; i ++)
		{
			ArrayAdapter<String> ad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
			for(int k = 0; k < 5; k ++)
			{
				for(int j = 0; j < chars.length; j ++)
				{
					// Math.random() lies in [0,1), so times 10 and truncated it gives an index
					// from 0 to 9, and each character is the first character of a random tab name,
					// e.g. "三一十五三".
					chars[j] = tabNames[(int)(Math.random() * tabNames.length)].charAt(0);
				}
				ad.add(new String(chars));
			}
			fragments.add(ad);
		}
		return new ATFAdapter(fragments);
	}
	
	private class ATFAdapter extends PagerAdapter
	{
		List<ArrayAdapter<String>> array;
		/**
		 * The view cache is indexed by page position and sized to the page count.
		 */
		View[] views;
		public ATFAdapter(List<ArrayAdapter<String>> array) {
			this.array = array;
			views = new View[array.size()];
		}
		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed from the container but stays in the cache for reuse.
			View child = views[position];
			if(child != null)
			{
				container.removeView(child);
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page is built only on its first request: rows come from the adapter's getView and
			// share one MATCH_PARENT by WRAP_CONTENT params object.
			if(views[position] == null)
			{
				View root = View.inflate(getActivity(), ResUtil.getResofR(getActivity()).getLayout("active_sub_fragment"), null);
				LinearLayout listView = (LinearLayout)root.findViewById(ResUtil.getResofR(getActivity()).getId("listview"));
				int width = LinearLayout.LayoutParams.MATCH_PARENT;
				int height = LinearLayout.LayoutParams.WRAP_CONTENT;
				LinearLayout.LayoutParams params = 
						new LinearLayout.LayoutParams(width, height);
				ArrayAdapter<String> adapter = array.get(position);
				for(int i = 0; i < adapter.getCount(); i ++)
				{
					View child = adapter.getView(i, null, listView);
					child.setLayoutParams(params);
					listView.addView(child);
				}
				views[position] = root;
			}
			// A cached view must have been detached by destroyItem first, since Android rejects
			// adding a view that already has a parent.
			container.addView(views[position]);
			return views[position];
		}
	}

	@Override
	protected void findView() {
		
	}

	@Override
	protected void setListener() {
		
	}
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public String getUmsAgentPageName() {
		return null;
	}
}
