/*
 * Adds pinned section headers to a cursor-backed list by passing all section lookups to an
 * optional SectionIndexer set after construction. With no indexer there is one blank section and
 * every lookup gives -1, so getPinnedHeaderState returns 0 for any position. Subclasses supply
 * only how a title is written into the header view.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

import com.zalneno.smw.ui.widget.PinnedHeaderListView;

public abstract class IndexerCursorAdapter extends CursorAdapter implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

	private SectionIndexer mIndexer;
	private int mLocationPosition = -1;

	public IndexerCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	// 0: header hidden, 1: header visible, 2: header pushed up by the next section
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return 0;
		}
		if (mLocationPosition != -1 && mLocationPosition == position)
			return 0;

		int section = getSectionForPosition(position);
		if (section == -1)
			return 0;
		mLocationPosition = -1;
		// position where the next section starts
		int nextPos = getPositionForSection(section + 1);
		// The last row before the next section starts gets state 2. With sections starting at 0
		// and 5, position 4 gives 2 and position 2 gives 1.
		if (nextPos != -1 && position == nextPos - 1) {
			return 2;
		}
		return 1;
	}

	public void configurePinnedHeader(View header, int position, int alpha) {

		int section = getSectionForPosition(position);
		if (section >= 0) {
			// Section entries are cast to String, so the indexer's sections must be strings. The
			// alpha argument is not used.
			setPinnedHeaderTitle(header, (String) getSections()[section]);
		}
	}

	protected abstract void setPinnedHeaderTitle(View header, String title);

	public SectionIndexer getSectionIndexer() {
		return mIndexer;
	}

	public void setSectionIndexer(SectionIndexer sectionIndexer) {
		this.mIndexer = sectionIndexer;
	}

	public Object[] getSections() {
		return mIndexer == null ? new String[] { " " } : mIndexer
				.getSections();
	}

	public int getPositionForSection(int sectionIndex) {
		return mIndexer == null ? -1 : mIndexer
				.getPositionForSection(sectionIndex);
	}

	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

}
