/*
 * Shows a list of areas by name, one inflated row per entry, with the layout and view ids resolved
 * by name through ResUtil at runtime. Rows are recycled through a Holder kept in each view's tag.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.model.AreaModel;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

    private final String TAG = "AreaAdapter";

    List<AreaModel> mAddressSet;
    private LayoutInflater mInflater;

    private Context mContext;

    public AreaAdapter(Context context,List<AreaModel> wAddressSet) {
        this.mAddressSet = wAddressSet;
        mInflater= LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the list view
     * to redraw.
     */
    public void setData(List<AreaModel> waddressSet) {
    	this.mAddressSet = waddressSet;
    }
    
    @Override
    public int getCount() {
        // mAddressSet must be non-null, because size() is called on it without a check.
        return mAddressSet.size();
    }

    @Override
    public AreaModel getItem(int position) {
        return mAddressSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so ids do not stay stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh Holder is used only when a row is inflated; a recycled row replaces it with
        // the one saved in its tag.
        Holder holder = new Holder();
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(ResUtil.getResofR(mContext).getLayout("address_list_item"), null);
            holder.addressName = ((TextView) view.findViewById(ResUtil.getResofR(mContext).getId("address_name")));
            holder.moreIcon = ((ImageView) view.findViewById(ResUtil.getResofR(mContext).getId("more_icon")));
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        AreaModel addressItem = mAddressSet.get(position);
        holder.addressName.setText(addressItem.getArea_name());

        return view;
    }

    private class Holder {
        TextView addressName;
        ImageView moreIcon;
    }
}
