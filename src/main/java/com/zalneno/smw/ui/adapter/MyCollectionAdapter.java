/*
 * Shows collected services as a three-column grid and supports an edit mode for picking services
 * by serviceId. The adapter is also the grid's item-click listener. Each click flips the id in
 * mSelectedList and redraws only the clicked cell. getView and onItemClick both draw selection
 * through updateSeletedStatus, so a cell's panel follows isEditable and its check icon follows the
 * list. setEditStatus, setDataSource and selectAllService change state without refreshing the
 * grid, so the caller has to call notifyDataSetChanged.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.CollectionListResponse;
import com.zalneno.smw.model.CollectionListResponse.collectionItem;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionAdapter extends BaseAdapter implements
		OnItemClickListener {
	private Context mContext;
	private DisplayImageOptions options;
	/**
	 * Holds the selected service ids. Lookups compare ids with equals, and an id is only added
	 * when it is absent, so the list has no duplicates.
	 */
	private List<String> mSelectedList = new ArrayList<String>();
	/**
	 * Starts empty rather than null. setDataSource may still set it to null, which getCount and
	 * getItem handle.
	 */
	private List<collectionItem> mServiceList = new ArrayList<CollectionListResponse.collectionItem>();
	private boolean isEditable = false;
	private int screenwidth;
	private float density;

	public MyCollectionAdapter(Context context) {
		this.mContext = context;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						ResUtil.getResofR(context).getDrawable(
								"service_default_icon"))
				.showImageForEmptyUri(
						ResUtil.getResofR(context).getDrawable(
								"service_default_icon"))
				.showImageOnFail(
						ResUtil.getResofR(context).getDrawable(
								"service_default_icon")).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// When the context is null, the width and density stay 0. When the context is not an
		// Activity, the cast throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mWindowManager;
		if (context != null) {
			mWindowManager = ((Activity) context).getWindowManager();
			mWindowManager.getDefaultDisplay().getMetrics(dm);
			screenwidth = dm.widthPixels;
			density = dm.density;
		}
	}

	/**
	 * Entering edit mode clears any earlier selection. Leaving edit mode keeps the selection, so
	 * getSelectedList can still be read afterwards.
	 */
	public void setEditStatus(boolean canEdit) {
		this.isEditable = canEdit;
		if (isEditable) {
			mSelectedList.clear();
		}
	}

	public void setDataSource(List<collectionItem> list) {
		mServiceList = list;
	}

	public boolean isServiceSelected(String serviceId) {
		return mSelectedList.contains(serviceId);
	}

	/**
	 * Returns the adapter's own list, so changes the caller makes to it change the selection.
	 */
	public List<String> getSelectedList() {
		return mSelectedList;
	}

	/**
	 * The selection flips on every click, even outside edit mode. In that case updateSeletedStatus
	 * keeps the panel hidden. position has to index mServiceList, so the grid must be bound to
	 * this adapter's data.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mServiceList != null) {
			collectionItem clickedService = mServiceList.get(position);
			boolean isSelected = isServiceSelected(clickedService.serviceId);
			if (isSelected) {
				mSelectedList.remove(clickedService.serviceId);
			} else {
				mSelectedList.add(clickedService.serviceId);
			}

			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					// The id was just flipped, so the new state is the opposite of isSelected.
					updateSeletedStatus(holder, !isSelected);
				}
			}
		}
	}

	/**
	 * true adds every id that is not yet selected, so already selected ids are not duplicated.
	 * false clears the whole selection.
	 */
	public void selectAllService(boolean isAll) {
		if (isAll) {
			for (int i = 0; i < getCount(); i++) {
				collectionItem service = mServiceList.get(i);
				if (!isServiceSelected(service.serviceId)) {
					mSelectedList.add(service.serviceId);
				}
			}
		} else {
			mSelectedList.clear();
		}
	}

	@Override
	public int getCount() {
		return mServiceList == null ? 0 : mServiceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mServiceList == null ? null : mServiceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, ResUtil.getResofR(mContext)
					.getLayout("collection_list_item"), null);
			// Each cell is a square one third of the screen width, minus 2dp in pixels. For
			// example, on a 1080-pixel screen the side is 360 minus dip2px(mContext, 2).
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					screenwidth / 3 - UIUtil.dip2px(mContext, 2), screenwidth
							/ 3 - UIUtil.dip2px(mContext, 2)));
			holder = new ViewHolder();
			holder.serviceIcon = (ImageView) convertView.findViewById(ResUtil
					.getResofR(mContext).getId("service_icon"));
			ViewGroup.LayoutParams para = holder.serviceIcon.getLayoutParams();
			// The icon side is screenwidth / 7 with integer division. On a 1080-pixel screen that
			// is 154, since 154.28 is truncated.
			para.height = screenwidth / 7;
			para.width = screenwidth / 7;
			holder.serviceIcon.setLayoutParams(para);
			holder.serviceIcon.setScaleType(ScaleType.FIT_XY);
			holder.serviceName = (TextView) convertView.findViewById(ResUtil
					.getResofR(mContext).getId("service_name"));
			holder.selectPanel = convertView.findViewById(ResUtil
					.getResofR(mContext).getId("status_panel"));
			holder.statusIcon = (ImageView) convertView.findViewById(ResUtil
					.getResofR(mContext).getId("status_icon"));
			convertView.setTag(holder);
		}

		collectionItem item = mServiceList.get(position);
		if (item != null) {
			// serviceImage must not be null here, because isEmpty is called on it directly.
			if (!item.serviceImage.isEmpty()) {
				String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER
						+ "image/get" + item.serviceImage;
				ImageLoader.getInstance().displayImage(imgUrl,
						holder.serviceIcon, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
							}
						});
			}
			String servicename = item.serviceName;
			// A name longer than seven characters becomes its first six characters plus "...". A
			// seven-character name stays whole.
			if(servicename.length()>7){
				servicename = servicename.substring(0, 6)+"...";
			}

			holder.serviceName.setText(servicename);
			// Selection is redrawn on every bind, so a recycled cell shows its current item's
			// state rather than the previous one.
			updateSeletedStatus(holder, isServiceSelected(item.serviceId));
		}

		return convertView;
	}

	/**
	 * In edit mode the panel is shown and the icon marks selected cells. INVISIBLE keeps the
	 * icon's space in the layout. Outside edit mode only the panel is hidden, and the icon's own
	 * visibility is left unchanged.
	 */
	private void updateSeletedStatus(ViewHolder holder, boolean isSelected) {
		if (isEditable) {
			holder.selectPanel.setVisibility(View.VISIBLE);
			if (isSelected) {
				holder.statusIcon.setVisibility(View.VISIBLE);
			} else {
				holder.statusIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.selectPanel.setVisibility(View.INVISIBLE);
		}
	}

	class ViewHolder {
		private ImageView serviceIcon;
		private TextView serviceName;
		private View selectPanel;
		private ImageView statusIcon;
	}
}
