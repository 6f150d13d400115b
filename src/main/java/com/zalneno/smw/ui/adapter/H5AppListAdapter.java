/*
 * Lists AppModel entries by name, one row each, in the address_list_item layout. setData only
 * swaps the list reference, so callers must call notifyDataSetChanged themselves; a null list
 * shows no rows.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.model.AppModel;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class H5AppListAdapter extends BaseAdapter {
	
	private final String TAG = "AppListAdapter";
	
	List<AppModel> mAppSet;

    private LayoutInflater mInflater;
    private Context mContext;
	
	public H5AppListAdapter(Context context, List<AppModel> splist) {
		mAppSet = splist;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	public void setData(List<AppModel> splist) {
		mAppSet = splist;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(mAppSet != null) {
			count = mAppSet.size();
		}

		return count;
	}

	@Override
	public AppModel getItem(int position) {
		AppModel spm = null;
		if(mAppSet != null) {
			spm = mAppSet.get(position);
		}
		return spm;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup viewgroup) {
		Holder holder = new Holder();
        if (convertview == null) {

            // Inflated with a null root, so the layout's own root layout parameters are not
            // applied until the list adds the row.
            convertview = mInflater.inflate(ResUtil.getResofR(mContext).getLayout("address_list_item"), null);

            holder.addressName = (TextView) convertview.findViewById(ResUtil.getResofR(mContext).getId("address_name"));
            
            holder.moreIcon = (ImageView) convertview.findViewById(ResUtil.getResofR(mContext).getId("more_icon"));
           
            convertview.setTag(holder);
        } else {
            // Relies on every recycled row having been tagged with a Holder here.
            holder = (Holder) convertview.getTag();
        }

		// Reads the list directly; getCount returns zero for a null list, so this runs only while
		// data is set.
		AppModel asp = mAppSet.get(position);
		
        holder.addressName.setText(asp.getName());
		
		return convertview;
	}
	
	private class Holder {
		TextView addressName;
		ImageView moreIcon;
	}

}
