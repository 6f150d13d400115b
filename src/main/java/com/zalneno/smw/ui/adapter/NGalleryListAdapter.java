/*
 * Thumbnail adapter for image URLs that reuses the loader, options, itemWidth and mContext it
 * inherits. Each cell is an ImageView loaded by URL, and empty entries are hidden.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zalneno.smw.utils.ResUtil;

/**
 * 新闻列表中的多图缩略图适配器（图片地址为完整地址，点击交给列表项处理）
 */
public class NGalleryListAdapter extends GalleryListAdapter {

    public NGalleryListAdapter(Context context, String[] list) {
        super(context, list);
    }

    @Override
    public boolean isEnabled(int position) {
        // No cell is enabled, so the grid gives no item clicks or selection to these cells.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = (String) getItem(position);
        ImageView ivImg;
        View view = convertView;
        if (view != null) {
            // The tag holds the ImageView, which saves a findViewById on recycled views.
            ivImg = (ImageView) view.getTag();
        } else {
            view = View.inflate(mContext, ResUtil.getResofR(mContext).getLayout("gallery_list_item"), null);
            ivImg = (ImageView) view.findViewById(ResUtil.getResofR(mContext).getId("gallery_item_img"));
            // Width comes from the inherited itemWidth and height from a dimension resource, so
            // every thumbnail gets the same fixed size.
            int height = (int) mContext.getResources().getDimension(ResUtil.getResofR(mContext).getDimen("citybusiness_item_width"));
            ivImg.setLayoutParams(new AbsListView.LayoutParams(itemWidth, height));
            view.setTag(ivImg);
        }

        if (TextUtils.isEmpty(item)) {
            ivImg.setVisibility(View.GONE);
            // The drawable is cleared so a recycled cell does not keep showing the previous image.
            ivImg.setImageDrawable(null);
        } else {
            ivImg.setVisibility(View.VISIBLE);
            loader.displayImage(item, ivImg, options, null);
        }
        return view;
    }
}
