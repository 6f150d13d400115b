/*
 * Shows a service group as a horizontally scrolling row whose item views are kept across refills.
 * initViews binds the header widgets and the LinearLayout inside the scroll view. fillData trims
 * the contents to contentShowNum behind a more button and detaches the current children. Then, for
 * each entry, it re-adds a child tagged with that entry, or builds a new one from
 * HorizonServiceGridViewAdapter with a click handler from ServiceOnClickLinstener.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.adapter.HorizonServiceGridViewAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class ServiceHorizontalView extends AbsServiceView {
	
	public ServiceHorizontalView(Context context, String from) {
		super(context, from);
		initViews();
    }
	
	public ServiceHorizontalView(View root, String from) {
		super(root, from);
		initViews();
	}
	
	/**
	 * 组名称
	 */
	TextView  titleTV  = null;
	ImageView online_group_icon = null;
	LinearLayout item_content_layout = null;
	
	HorizontalScrollView serviceScrollView = null;
	/**
	 * The LinearLayout inside the scroll view that holds one child per shown entry.
	 */
	LinearLayout serviceGridview;
	ImageView iv_more_service = null;
	
	@Override
	protected void initViews() {
		Log.i("ViewPager", toString() + " initViews called!");
		ResUtil res = ResUtil.getResofR(context);
		if (root == null)
			this.root = View.inflate(context, res.getLayout("service_list_horizon_item2"), null);
		titleTV = ((TextView) root.findViewById(res.getId("title_tv")));
		serviceScrollView = (HorizontalScrollView) root.findViewById(res.getId("service_list_scrollView"));
        online_group_icon = (ImageView) root.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
        iv_more_service = (ImageView) root.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
		serviceGridview = (LinearLayout) root.findViewById(res.getId("service_list_gridview"));
        item_content_layout = (LinearLayout) root.findViewById(res.getId("item_content_layout"));

	}

	@Override
	public void fillData(Object data, int screenwidth) {
		Log.i("ViewPager", toString() + " fillData called!");
		final GroupResponse item = (GroupResponse) data;
		final int itemWidth = screenwidth / 4;

		// Null contents skip the whole refill, leaving the header and the row as they were.
		if (item.contents != null) {
			List<GroupResponse> contents = item.contents;
			
			//只显示 contentShowNum 个服务，其余通过“更多”查看
			if(contents!=null && item.contentShowNum>0&& contents.size()>item.contentShowNum){
				contents = contents.subList(0, item.contentShowNum);
				iv_more_service.setVisibility(View.VISIBLE);
				iv_more_service.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment.pushFragment(new ServiceDetailFragment(item.contents, item.contentName, itemWidth, item.contentId, from));
					}
				});
			}else{
				iv_more_service.setVisibility(View.INVISIBLE);
			}
            titleTV.setText(item.contentName);
            // Only an empty, non-null name hides the header; a null name leaves it as it is.
            if(item.contentName!=null&&item.contentName.isEmpty()){
                item_content_layout.setVisibility(View.GONE);
            }
			// Current children are saved before removeAllViews so that views already built for an
			// entry can be reattached rather than inflated again. Saved views that match no
			// current entry are left out of the row.
			View[] children = null;
			if (serviceGridview.getChildCount() > 0) {
				final int count = serviceGridview.getChildCount();
				children = new View[count];
				for (int i = 0; i < count; i++) {
					children[i] = serviceGridview.getChildAt(i);
				}
				serviceGridview.removeAllViews();
			}

			// The adapter gets the full screen width, unlike the quarter width passed to the
			// detail page.
			final HorizonServiceGridViewAdapter adapter = new HorizonServiceGridViewAdapter(context, contents, screenwidth);
            if (item.contentImage != null&& !item.contentImage.isEmpty()) {
                adapter.showUserHead(online_group_icon, item.contentImage);
            }else{
                online_group_icon.setVisibility(View.GONE);
            }
            
			// A single LayoutParams instance with 3 dp on each side is given to every newly built
			// view.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = CommonUtil.dip2px(context, 3);
			params.rightMargin = CommonUtil.dip2px(context, 3);
			
			// Each entry is looked up among the saved children with the content object itself as
			// the tag, so reuse depends on refills passing the same objects. A miss builds the
			// view from the adapter, tags it with the entry and wires its click handler.
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = CommonUtil.findViewByTag(children, contents.get(i));
				if ( view == null) {
					view = adapter.getView(i, null, null);
					view.setTag(contents.get(i));
					view.setLayoutParams(params);
					view.setOnClickListener(ServiceOnClickLinstener.create(fragment, contents.get(i), from));
					serviceGridview.addView(view);
				}else{
					serviceGridview.addView(view);
				}				
			}			
		}
	}

	@Override
	public View getView() {
		return this.root;
	}

}
