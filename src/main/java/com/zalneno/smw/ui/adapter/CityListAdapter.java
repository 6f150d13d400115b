/*
 * Binds a cursor of city rows to CityListItemView rows grouped under letter headers, using an
 * index built from each row's city_name_key. The constructor and swapCursor pass each new cursor
 * to createSectionIndexer. It walks the rows once to collect distinct first letters in first-seen
 * order, with non-letters grouped under "#", and counts the rows for each letter. bindView shows a
 * header only on the row where its section starts. When a handler is set, swapCursor also posts
 * what 8 or 9 to it, depending on whether the new cursor has rows.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalneno.smw.db.dbtable.DBTableCityList;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.CityListItemView;
import com.zalneno.smw.ui.widget.NewSectionIndexer;
import com.zalneno.smw.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends IndexerCursorAdapter {
	/**
	 * These are the columns configureLoader requests, and the code reads them back by name.
	 */
	protected static final String[] PROJECTION_CITYS = {"_id", "city_code", "city_name", "city_name_key",
			"service_tel", "level", "open_state"};
	private Context mContext;
	private CityListDbAdapter mCityListDbAdapter;
	private UserProxy mUserProxy;
	private boolean mCombiningNewMessage = true;
	/**
	 * The handler is created while the constructor runs, so refresh messages run
	 * notifyDataSetChanged on that thread's looper.
	 */
	private RefreshHandler mHandler = new RefreshHandler();
	private Handler mListItemHandler;
	private ArrayList<CityListModel> mCityList;

	private class RefreshHandler extends Handler {
		public static final int REFRESH_VIEW = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REFRESH_VIEW) {
				CityListAdapter.this.notifyDataSetChanged();
			}
		}
	}

	public CityListAdapter(Context context, Cursor cursor) {
		super(context, cursor, 0);
		// A null or empty cursor gives a null indexer.
		setSectionIndexer(createSectionIndexer(cursor));
		mContext = context;
		mCityListDbAdapter = CityListDbAdapter.getInstance(context);
		mUserProxy = UserProxy.getInstance(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		CityListItemView cityListItemView = (CityListItemView) LayoutInflater
				.from(context)
				.inflate(
						ResUtil.getResofR(mContext).getLayout("city_list_item"),
						parent, false);
		return cityListItemView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CityListItemView friendListItemView = (CityListItemView) view;
		final int position = cursor.getPosition();
		final int section = getSectionForPosition(position);
		// The row is a header row only when its section's start position equals its own position.
		if (getPositionForSection(section) == position) {
			friendListItemView.showHeader((CharSequence) getSections()[section]);
		} else {
			friendListItemView.hideHeader();
		}

		final int citycode = cursor.getInt(cursor
				.getColumnIndex("city_code"));
        friendListItemView.setListItemHandler(mListItemHandler);
		friendListItemView.setPosition(position);
		friendListItemView.setCityCode(citycode);
        friendListItemView.setFriendName(cursor.getString(cursor.getColumnIndex("city_name")),
                cursor.getString(cursor.getColumnIndex("open_state")));

	}


    /**
     * The shared adapter cursor is moved to this position, which shifts it for any other reader.
     * The move result is not checked, so position must lie between 0 and count minus 1.
     */
    public CityListModel getCityListModel(int position){
        Cursor cursor=getCursor();
        cursor.moveToPosition(position);
        CityListModel citymodel=new CityListModel();
        citymodel.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
        citymodel.setCityCode(cursor.getString(cursor.getColumnIndex("city_code")));
        citymodel.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        citymodel.setServiceTel(cursor.getString(cursor.getColumnIndex("service_tel")));
        citymodel.setOpenState(cursor.getString(cursor.getColumnIndex("open_state")));
        return citymodel;
    }

	protected SectionIndexer createSectionIndexer(Cursor cursor) {
		NewSectionIndexer sectionIndexer = null;
		// moveToFirst returns false for an empty cursor, which leaves the indexer null.
		if (cursor != null && cursor.moveToFirst()) {
			List<String> sectionslist = new ArrayList<String>();
			HashMap<String, Integer> sectionsMap = new HashMap<String, Integer>();

			String aschar;
			while (!cursor.isAfterLast()) {
				String name = cursor.getString(cursor
						.getColumnIndex("city_name_key"));
				// Null or empty keys are grouped under "#".
				if (TextUtils.isEmpty(name)) {
					name = "#";
				} 
				aschar = name.toUpperCase();
				char char1 = aschar.charAt(0);
				String char2 = Character.toString(char1);
				// Only A to Z after upper-casing (codes 65 to 90) get their own section. Example:
				// the keys "beijing", "Anshan", "1city" and "baoding" give sections B, A and #
				// with counts 2, 1 and 1.
				if (char1 >= 65 && char1 <= 90) {
					increaseAlphabetCount(sectionsMap, char2);
					addSection(sectionslist, char2);
				} else {
					char2 = "#";
					increaseAlphabetCount(sectionsMap, char2);
					addSection(sectionslist, char2);
				}
				cursor.moveToNext();
			}
			// The sections are not sorted here, so their order follows the cursor's row order.
			String[] sections = sectionslist.toArray(new String[sectionslist
					.size()]);
			int[] counts = new int[sections.length];
			for (int i = 0; i < sections.length; i++) {
				Integer getSectionmap = sectionsMap.get(sections[i]);
				if (getSectionmap != null) {
					counts[i] = getSectionmap;

				}

			}
			sectionIndexer = new NewSectionIndexer(sections, counts);
		}
		return sectionIndexer;
	}

	/**
	 * contains is a linear scan, which stays small because there can be at most 27 sections: 26
	 * letters plus "#".
	 */
	private void addSection(List<String> sectionslist, String char2) {
		if (!sectionslist.contains(char2)) {
			sectionslist.add(char2);
		}
	}

	private void increaseAlphabetCount(HashMap<String, Integer> sections,
			String char2) {
		if (sections.containsKey(char2)) {
			int count = sections.get(char2);
			sections.put(char2, count + 1);
		} else {
			sections.put(char2, 1);
		}
	}

	@Override
	protected void setPinnedHeaderTitle(View headerview, String title) {
		TextView headerTextView = (TextView) headerview
				.findViewById(ResUtil.getResofR(mContext).getId(
						"city_list_header_text"));
		headerTextView.setText(title);
	}

	public void setCombiningNewMessage(boolean combining) {
		mCombiningNewMessage = combining;
	}

	public boolean isCombiningNewMessage() {
		return mCombiningNewMessage;
	}

	public void setListItemHandler(Handler handler) {
		mListItemHandler = handler;
	}

	/**
	 * Only the URI and projection are set here; the loader's selection and sort order stay as they
	 * were.
	 */
	public void configureLoader(CursorLoader loader) {
		loader.setUri(Uri.withAppendedPath(
				DBTableCityList.URI_TABLE_CITYS, "list"));
		loader.setProjection(PROJECTION_CITYS);

	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// A non-empty cursor rebuilds the indexer before the swap so that bindView sees sections
		// for the new rows, then sends what 8. An empty cursor keeps the old indexer and sends
		// what 9.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				setSectionIndexer(createSectionIndexer(cursor));
                if (mListItemHandler != null) {
                    Message msg = Message.obtain(mListItemHandler, 8);
                    msg.sendToTarget();
                }

                return super.swapCursor(cursor);


			} else {
                if (mListItemHandler != null) {
                    Message msg = Message.obtain(mListItemHandler, 9);
                    msg.sendToTarget();
                }
                return  super.swapCursor(cursor);

			}
		}
		// A null cursor sends no message and keeps the previous indexer.
		return super.swapCursor(cursor);
	}
}
