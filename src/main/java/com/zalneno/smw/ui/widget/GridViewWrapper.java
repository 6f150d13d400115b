/*
 * Wraps a 3-column ExtendGridview that lists city names and reports a tapped city to a
 * SelectListener. The constructor builds the grid and its adapter at once from the given list.
 * getView returns the grid for the caller to place, and setSelectListener must be called before
 * any item is tapped. Names are shortened to at most four characters.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridViewWrapper {

	private ExtendGridview mGridView;
	private Context context;
	private SelectListener listener;

	private List<CityListModel> beanList;

	public GridViewWrapper(Context context, List<CityListModel> list) {
		this.context = context;
		this.beanList = list;
		init();

	}

	private void init() {
		mGridView = new ExtendGridview(context);
		mGridView.setNumColumns(3);
		mGridView.setHorizontalSpacing(30);
		mGridView.setVerticalSpacing(30);

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < beanList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			CityListModel bean = beanList.get(i);
			String cityName = bean.getCityName();
			// Truncates to the first four characters. For example, a six-character name shows
			// four, and a three-character name is unchanged; getCityName must not return null.
			map.put("ItemText", cityName.substring(0,cityName.length() > 4?4:cityName.length()));
			lstImageItem.add(map);
		}

		// Binds each map's ItemText value to the gridview_item text view inside the
		// adapter_gridview_item layout.
		SimpleAdapter mGridAdapter = new SimpleAdapter(context, lstImageItem,
				ResUtil.getResofR(context).getLayout("adapter_gridview_item"),new String[]{"ItemText"}, new int[]{
				ResUtil.getResofR(context).getId("gridview_item")}
				);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setSelector(new ColorDrawable(0)); // 去掉GridView中Item的黄色选择框

		mGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The map list was built in the same order as beanList, so the clicked position
				// indexes the matching city.
				if (beanList != null ) {
					CityListModel bean = beanList.get(position);
					listener.onSelectListener(bean);
				}
			}
		});
	}

	public View getView() {
		return mGridView;
	}

	/**
	 * 为该gridview设置选中监听
	 * 
	 * @param listener
	 */
	public void setSelectListener(SelectListener listener) {
		this.listener = listener;
	}

	public interface SelectListener {

		public void onSelectListener(CityListModel bean);
	}

	/**
	 * BaseAdapter over beanList that creates a fresh centred TextView for every position, without
	 * reusing convertView, and applies the same four-character cut.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return beanList.size();
		}

		@Override
		public Object getItem(int position) {
			return beanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityListModel bean = beanList.get(position);

			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			String cityName = bean.getCityName();
			tv.setText(cityName.substring(0, cityName.length() > 4 ? 4
					: cityName.length()));
			return tv;
		}
	}

}
