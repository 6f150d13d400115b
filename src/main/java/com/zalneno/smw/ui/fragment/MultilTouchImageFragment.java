/*
 * Shows a full-screen, swipeable gallery of images held either as in-memory bitmaps or as relative
 * paths loaded from the server image base, with a row of position dots and a title bar reading
 * "current/total". The view pager drives onPageSelected, which repaints the dots and the title and
 * records the position. That position and the path list survive instance-state saving; bitmaps do
 * not. Tapping an image or the back button pops the fragment off the back stack.
 */
package com.zalneno.smw.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.ui.widget.HackyViewPager;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.photoview.PhotoView;
import com.zalneno.smw.ui.widget.photoview.PhotoViewAttacher;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MultilTouchImageFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private HackyViewPager vp;
	private ImageLoader loader;
	private LinearLayout llPoint;
	/**
	 * One dot per image, built by initGuidePoint; onPageSelected indexes it by page, so its length
	 * must match the adapter count.
	 */
	private ImageView[] imageViews;
	private View root;
	private boolean showIcon = false;
	private boolean showTitle = true;
	/**
	 * Bitmap source; whenever it is non-null it takes precedence over mUri for both the count and
	 * the images.
	 */
	private Bitmap[] mlist;
	/**
	 * Zero-based index of the shown page, restored from saved state and updated on each page
	 * change.
	 */
	private int position;
	/**
	 * Image paths relative to ServerConfig.getImageUri(); the only image source written in
	 * onSaveInstanceState.
	 */
	private String[] mUri;
	private View titleBar;
	private TextView tvTitle;

	public MultilTouchImageFragment() {
		super();
	}

	public MultilTouchImageFragment(Bitmap[] list, int position) {
		super();
		mlist = list;
		this.position = position;
	}

	/**
	 * Path mode starts with the title bar hidden; findView applies showTitle.
	 */
	public MultilTouchImageFragment(String[] list, int position) {
		mUri = list;
		this.position = position;
		showTitle = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restoring overwrites mUri with the saved array, which is null when the fragment was
		// built from bitmaps, since bitmaps are never saved.
		if (savedInstanceState != null) {
			mUri = savedInstanceState.getStringArray("mUri");
			position = savedInstanceState.getInt("position", position);
			showIcon = savedInstanceState.getBoolean("showIcon", showIcon);
			showTitle = savedInstanceState.getBoolean("showTitle", showTitle);
		}
		// With no source at all, an empty path array keeps every length read at zero instead of
		// dereferencing null.
		if (mlist == null && mUri == null) {
			mUri = new String[0];
		}
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("mutil_image_"), container, false);
		llPoint = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("llPoint"));
		// INVISIBLE keeps the dot row's space in the layout; setShowIcon can reveal it later.
		if (!showIcon) {
			llPoint.setVisibility(View.INVISIBLE);
		}
		loader = ImageLoader.getInstance();
		vp = (HackyViewPager) root.findViewById(ResUtil.getResofR(mContext).getId("vp"));
		vp.setAdapter(new MyAdapter(mlist, mUri));
		// Page and dots are set before the listener is attached, so the initial position never
		// passes through onPageSelected.
		vp.setCurrentItem(position);
		initGuidePoint(position);
		vp.setOnPageChangeListener(this);
		return root;
	}

	private void initGuidePoint(int position) {

		int length = 0;
		if (mlist != null) {
			length = mlist.length;
		} else {
			length = mUri.length;
		}
		imageViews = new ImageView[length];
		for (int i = 0; i < length; i++) {
			ImageView ivpoint = new ImageView(mContext);
			// Each dot is 20 by 20 pixels with 10 pixels on either side, so neighbouring dots sit
			// 40 pixels apart centre to centre.
			LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(20, 20);
			la.setMargins(10, 0, 10, 0);
			ivpoint.setLayoutParams(la);
			if (i == position) {
				ivpoint.setImageResource(ResUtil.getResofR(mContext).getDrawable("round_ball_green"));
			} else {
				ivpoint.setImageResource(ResUtil.getResofR(mContext).getDrawable("round_ball_white"));
			}
			imageViews[i] = ivpoint;
			llPoint.addView(ivpoint);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("mUri", mUri);
		outState.putInt("position", position);
		outState.putBoolean("showIcon", showIcon);
		outState.putBoolean("showTitle", showTitle);
	}

	@Override
	protected void setListener() {

	}

	class MyAdapter extends PagerAdapter {

		private String[] mUri;
		private Bitmap[] mlist;

		public MyAdapter(Bitmap[] list, String[] uri) {
			mlist = list;
			mUri = uri;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the PhotoView itself as the page key, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			if (mlist != null) {
				photoView.setImageBitmap(mlist[position]);
			} else {
				// The path is appended directly to the base with no separator added, so one side
				// must supply any slash.
				loader.displayImage(ServerConfig.getImageUri() + mUri[position], photoView);
			}
			photoView.setBackgroundColor(Color.BLACK);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// a tap on the image closes the viewer
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the same PhotoView added in instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Same precedence as the outer fragment: bitmaps win over paths.
			return mlist != null ? mlist.length : mUri.length;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		int length = 0;
		if (mlist != null) {
			length = mlist.length;
		} else {
			length = mUri.length;
		}
		// Every dot is reset to white before the selected one turns green, so exactly one dot is
		// highlighted.
		for (int i = 0; i < length; i++) {
			imageViews[i].setImageResource(ResUtil.getResofR(mContext).getDrawable("round_ball_white"));
		}
		imageViews[position].setImageResource(ResUtil.getResofR(mContext).getDrawable("round_ball_green"));
		// tvTitle comes from findView, which must have run before any page change arrives; page
		// index 2 of 5 images reads 3/5.
		tvTitle.setText(Integer.toString(position + 1) + "/" + length);
		this.position = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void findView() {
		// Restyles the shared top bar for a dark viewer: black background, divider removed, white
		// title, back-styled left button, hidden right button.
		titleBar = root.findViewById(ResUtil.getResofR(mContext).getId("top_title"));
		root.findViewById(ResUtil.getResofR(mContext).getId("layout_top")).setBackgroundColor(Color.BLACK);
		root.findViewById(ResUtil.getResofR(mContext).getId("top_bar_driver")).setVisibility(View.GONE);
		tvTitle = ((TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle")));
		int length = 0;
		if (mlist != null) {
			length = mlist.length;
		} else {
			length = mUri.length;
		}
		// Same one-based counter as onPageSelected, e.g. position 0 with four images reads 1/4.
		tvTitle.setText(Integer.toString(position + 1) + "/" + length);
		tvTitle.setTextColor(Color.WHITE);
		NumButton left = (NumButton) root.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		left.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		left.setOnClickListener(this);
		root.findViewById(ResUtil.getResofR(mContext).getId("btn_topright")).setVisibility(View.INVISIBLE);
		if (!showTitle) {
			titleBar.setVisibility(View.GONE);
		}
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	/**
	 * Only takes effect if called before onCreateView builds the adapter and the dots.
	 */
	public void setBitmaps(Bitmap[] bitmaps) {
		mlist = bitmaps;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isShowIcon() {
		return showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		// The view changes only on an actual toggle and only once the dot row exists; the flag is
		// stored either way so onCreateView honours it later.
		if (this.showIcon != showIcon) {
			if (llPoint != null) {
				if (showIcon) {
					llPoint.setVisibility(View.VISIBLE);
					// Repaints dots and title for the current page, since they may be stale while
					// hidden.
					onPageSelected(position);
				} else {
					llPoint.setVisibility(View.GONE);
				}
			}
		}
		this.showIcon = showIcon;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		if (this.showTitle != showTitle) {
			// Same pattern as setShowIcon: the flag is kept even before findView has located the
			// title bar.
			if (titleBar != null) {
				if (showTitle) {
					titleBar.setVisibility(View.VISIBLE);
				} else {
					titleBar.setVisibility(View.GONE);
				}
			}
		}
		this.showTitle = showTitle;
	}

	@Override
	public void onClick(View v) {
		// The back button and an image tap both leave the viewer by popping the back stack.
		if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

}
