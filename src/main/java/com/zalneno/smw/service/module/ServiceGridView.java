/*
 * Renders a service group as a titled grid that shows at most contentShowNum entries, with a more
 * button that opens the full list in a ServiceDetailFragment. initViews binds the header and grid
 * from the root, which is inflated when absent. fillData sets grid drawing by view style, builds a
 * fresh ServiceGridViewAdapter on each call and stores the full content list as the grid's tag.
 * onItemClick later indexes that tag by position.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.adapter.ServiceGridViewAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class ServiceGridView extends AbsServiceView implements AdapterView.OnItemClickListener, ServiceView {

	boolean restricted;
	ServiceOnClickLinstener proxy;
	/**
	 * 组名称
	 */
	TextView titleTV = null;
	ExtendGridview serviceGridview = null;
	LinearLayout item_content_layout = null;
	ImageView moreService = null;
	ImageView online_group_icon = null;

	public ServiceGridView(Context context, String from) {
		super(context, from);
		initViews();
	}
	
	public ServiceGridView(View root, String from) {
		super(root, from);
		initViews();
	}
	
	public void setRestricted(boolean flag) {
		this.restricted = flag;
	}

	@Override
	protected void initViews() {
		if (root == null)
			this.root = View.inflate(context, ResUtil.getResofR(context).getLayout("service_list_vertical_item"), null);
		titleTV = ((TextView) root.findViewById(ResUtil.getResofR(context).getId("title_tv")));
		serviceGridview = (ExtendGridview) root.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
		online_group_icon = (ImageView) root.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
		moreService = (ImageView) root.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
		item_content_layout = (LinearLayout) root.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
	}

	@Override
	public void fillData(Object data, int screenwidth) {
		final GroupResponse item = (GroupResponse) data;
		final int itemWidth = screenwidth / 4;
		// Rebinds the fields from root if they were left unbound, before any widget is touched.
		if (titleTV == null)
			initViews();
        
		titleTV.setText(item.contentName);

		List<GroupResponse> contents = item.contents;
		
		//只显示 contentShowNum 个服务，其余通过“更多”查看
		if(contents!=null && item.contentShowNum>0&& contents.size()>item.contentShowNum){
			contents = contents.subList(0, item.contentShowNum);
			
			moreService.setVisibility(View.VISIBLE);
			
			moreService.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.pushFragment(new ServiceDetailFragment(item.contents, item.contentName, itemWidth, item.contentId, from));
				}
			});
		
		}else{
			moreService.setVisibility(View.INVISIBLE);
		}

        // TextUtils.isEmpty treats a null name as empty too, so the header row is hidden in that
        // case as well.
        if(TextUtils.isEmpty(item.contentName) && item_content_layout!=null){
            item_content_layout.setVisibility(View.GONE);
        }


		// Style 21 switches the grid to line mode 2 with light grey 1-pixel lines and no border
		// above the first row. Any other style uses mode 0.
		if (item.getServiceViewStyle() == 21) {
			serviceGridview.setGridMode(2);
			serviceGridview.setGridColor(0xffcccccc);
			serviceGridview.setGridLineWidth(1f);
			serviceGridview.setSkipFirstRowBorder(true);
		} else {
			serviceGridview.setGridMode(0);
		}
		final ServiceGridViewAdapter adapter = new ServiceGridViewAdapter(fragment, contents, itemWidth, from);
		serviceGridview.setAdapter(adapter);
		// The tag holds the untrimmed list, so a position passed to onItemClick indexes all
		// contents, not only the shown ones.
		serviceGridview.setTag(item.contents);

		// Applied after setAdapter, to the same adapter instance the grid already holds.
		if (item.getServiceViewStyle() == 21) {
			adapter.setItemSize(62f);
			adapter.setMyself(true);
		}
        
		// The icon is loaded through the adapter's own helper. Without an image, the icon is
		// removed from layout with GONE.
		if (item.contentImage != null && !item.contentImage.isEmpty()) {
			adapter.showUserHead(online_group_icon, item.contentImage);
		}else{
            online_group_icon.setVisibility(View.GONE);
		}
        
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("Picker", "ServiceGridView::onItemClick, position = " + position);
		// Reads the list back from the clicked view's tag, so it depends on fillData having set
		// it. The model at that position is passed to proxy.
		List<GroupResponse> items = (List<GroupResponse>) parent.getTag();
		proxy.handleClickedListener(items.get(position));
	}

	@Override
	public View getView() {
		return root;
	}

}
