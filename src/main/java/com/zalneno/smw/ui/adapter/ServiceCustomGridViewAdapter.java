/*
 * Binds a list of GroupResponse service entries to grid cells. Each cell shows an icon and a
 * shortened name, and one marker entry is drawn as an add tile instead. getView reuses recycled
 * cells through a ViewHolder tag, sizes the icon once when a cell is inflated, and loads remote
 * icons through the shared ImageLoader with options built in the constructor. Click behaviour
 * depends on the grid's isEditable state, read at bind time. In edit mode, tapping a normal cell
 * calls remove, which changes the list and calls notifyDataSetChanged. Otherwise normal cells get
 * a listener from ServiceOnClickLinstener, and the add tile opens HomeServiceAddActivity.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.service.module.ServiceCustomGridView;
import com.zalneno.smw.service.module.ServiceOnClickLinstener;
import com.zalneno.smw.ui.activity.HomeServiceAddActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceCustomGridViewAdapter extends BaseAdapter {

    Context context;
    List<QueryServiceGroupResponse.GroupResponse> currentitem;
    private DisplayImageOptions options;
    private int itemWidth;
    /**
     * Passed to UIUtil.dip2px, and the result is subtracted from itemWidth to get the icon side;
     * defaults to 60.
     */
    private float itemSize = 60;
    private BaseFragment fragment;
    private String from;
    ServiceCustomGridView gridView;
    /**
     * Forwarded as the last argument of ServiceOnClickLinstener.create when normal cells are bound
     * outside edit mode.
     */
    private boolean fromSelf = false;
    
    public ServiceCustomGridViewAdapter(BaseFragment fragment, ServiceCustomGridView gridView,
			List<GroupResponse> currentitem, int itemWidth, String from) {
		super();
		this.fragment = fragment;
		this.from = from;
		// The context comes from the fragment, so the adapter must be built while the fragment is
		// attached to an activity; it is used for inflation, resource lookups and starting the add
		// activity.
		this.context = fragment.getActivity();
		this.currentitem = currentitem;
		this.gridView = gridView;
        // One set of options is shared by every cell: the same default icon shows while loading,
        // for an empty URL and on failure, images are cached in memory and on disk, and RGB_565
        // stores them at two bytes per pixel without alpha.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .showImageOnFail(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .cacheInMemory(true)
        .cacheOnDisk(true).considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.itemWidth = itemWidth;
	}
    
    public void setServiceList(List<QueryServiceGroupResponse.GroupResponse> item){
        // Only swaps the reference; the caller must call notifyDataSetChanged for the grid to
        // redraw, and remove later changes whatever list was passed here.
        currentitem = item;
    }
    
    public List<QueryServiceGroupResponse.GroupResponse> getServiceList(){
        return currentitem;
    }
    
    public void setItemSize(float size){
        // The size is applied only when getView inflates a new cell, so recycled cells keep the
        // icon size they were created with.
        itemSize = size;
    }
    public void setMyself(boolean isMyself){
        
    }
    
    public void setFromSelf(boolean isMyself){
        fromSelf = isMyself;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so the grid never calls getView, which reads currentitem
        // without a null check.
        int count = 0;
        if(currentitem != null){
            count = currentitem.size();
        }
        return count;
    }

    @Override
    public QueryServiceGroupResponse.GroupResponse getItem(int position) {
        QueryServiceGroupResponse.GroupResponse item = null;
        if(currentitem !=null ){
            item = currentitem.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("service_custom_gridview_list_item"), null);
            holder.iv = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("gridview_item_service_img"));
            LayoutParams para = holder.iv.getLayoutParams();
            // Icon side is itemWidth minus the converted itemSize; for example, with itemWidth 300
            // and dip2px returning 120, the icon is 180 by 180, and FIT_XY stretches the bitmap to
            // fill that square.
            para.height = itemWidth - UIUtil.dip2px(context, itemSize);
            para.width = itemWidth - UIUtil.dip2px(context, itemSize);
            holder.iv.setScaleType(ScaleType.FIT_XY);
            holder.iv.setLayoutParams(para);
            holder.tv = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("gridview_item_service_name"));
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        
        GroupResponse item = currentitem.get(position);
        // The entry whose contentId equals this fixed value becomes the add tile; INVISIBLE hides
        // its name but keeps the text's space in the layout.
        if(item != null && item.contentId.equals("88888888")){
            holder.iv.setImageResource(ResUtil.getResofR(context).getDrawable("add_more_service_ic"));
            holder.tv.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
            // Centering is switched on here and switched off again in the normal branch, because a
            // recycled cell carries these layout params from one entry to the next.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,1);
            // The new badge is always hidden on the add tile, while normal cells follow the
            // adapter-wide isVisible flag.
            convertView.findViewById(ResUtil.getResofR(context).getId("icon_new")).setVisibility(View.GONE);
            
            // The listener is chosen when the cell is bound, so a change in the grid's edit mode
            // shows only after the grid rebinds its cells.
            if (!gridView.isEditable()) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      Intent intent = new Intent(context, HomeServiceAddActivity.class);
		                // The cast runs at click time, so the fragment must be an
		                // AbsServiceFragment whenever the add tile is tapped; its channel id is
		                // sent as the positioncode extra.
		                intent.putExtra("positioncode",((AbsServiceFragment)fragment).getChannelId());
		                context.startActivity(intent);
                      Log.d("TAG1", "HomeServiceAddActivity");
                    }
                });
            }else {
            	// Clearing the listener matters because a recycled cell may still hold one from an
            	// earlier bind.
            	convertView.setOnClickListener(null);
            }
            
        }else {
			String str = item.contentName;
			// Names longer than six characters keep their first five plus an ellipsis: a
			// 7-character name shows 5 characters and three dots, while a 6-character name is
			// shown whole.
			if (str != null && str.length() > 6) {
				str = str.substring(0, 5) + "...";
			}
			holder.tv.setText(str);
			holder.tv.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
			// Passing 0 removes the centering rule that a recycled add tile may have left on this
			// image.
			itemParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			holder.iv.setLayoutParams(itemParams);
			if (item.contentImage != null) {
				String imgUrl = item.contentImage;
				// Unless isGroup equals "04" ignoring case, contentImage is treated as a path and
				// appended to the image server base plus image/get; for "04" it is used unchanged
				// as the URL.
				if(!"04".equalsIgnoreCase(item.isGroup)) {
					imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER
							+ "image/get" + item.contentImage;
				}
				
				showUserHead(holder.iv, imgUrl);
			}
				
			// isVisible is one flag for the whole adapter, so the new badge shows on every normal
			// cell or on none; change it with setVisible before the grid rebinds.
			convertView.findViewById(ResUtil.getResofR(context).getId("icon_new")).setVisibility(isVisible ? View.VISIBLE : View.GONE);
			if (gridView.isEditable()) {
			    convertView.setOnClickListener(new OnClickListener() {
			        // The position is captured at bind time; remove calls notifyDataSetChanged,
			        // which rebinds the cells and captures positions again against the shortened
			        // list.
			        int psid = position;
		            @Override
		            public void onClick(View v) {
		                remove(psid);
		            }
		        });
		    }else if(fragment != null){
		        convertView.setOnClickListener(ServiceOnClickLinstener.create(fragment, item, from,fromSelf));
		    }
		}
       
        return convertView;
    }
    
    class ViewHolder{
        ImageView iv;
        TextView tv;
    }
    
    public void showUserHead(final ImageView headImg, String url) {
        // Uses the ImageLoader singleton, which must already be initialised; the URL is passed
        // exactly as built by getView.
        ImageLoader.getInstance().displayImage(url, headImg, options);
    }
    
    /**
     * Adapter-wide badge flag that getView reads for every normal cell.
     */
    boolean isVisible =  false;
    public void setVisible(boolean isVisible){
        this.isVisible = isVisible;
    }
    public void remove(int position){
        // Changes the list held by reference, which is the same object passed in by the caller,
        // then asks the grid to rebind so later positions shift down by one.
        currentitem.remove(position);
        notifyDataSetChanged();
    }
 }
