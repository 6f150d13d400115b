/*
 * Fills a credential block with a title, an optional group icon and a row of service entries taken
 * from the group's contents. fillData collects the row's current children, detaches them all, and
 * for each content item re-adds the old view whose tag equals that item, or builds a new one
 * through ServiceGridViewAdapter with margins, tag and click listener. initViews inflates the
 * default layout only when no root was supplied, then looks up every child by resource name.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.adapter.ServiceGridViewAdapter;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class ServiceCredentialView extends AbsServiceView {
	
	/** 标题栏 */
	View ll_title_bar;
	View rl_photo_evidence;
	ImageView online_group_icon;
	LinearLayout service_list_gridview;
	ImageView iv_icon;
	TextView title_tv;
	
	public ServiceCredentialView(Context context, String fromcode) {
		super(context, fromcode);
		initViews();
	}
	
	public ServiceCredentialView(View root, String fromcode) {
		super(root, fromcode);
		initViews();
	}

	@Override
	public void fillData(Object data, int screenwidth) {
		// Null data or null contents leaves all views exactly as they were.
		if(data != null) {
			QueryServiceGroupResponse.GroupResponse item = (QueryServiceGroupResponse.GroupResponse) data;
			if(item.contents != null) {
				List<QueryServiceGroupResponse.GroupResponse> contents = item.contents;
				//标题
				title_tv.setText(item.contentName);
				// Only an empty, non-null name hides the bar; a null name leaves it visible with
				// blank text.
				if(item.contentName!=null && item.contentName.isEmpty()) {
					ll_title_bar.setVisibility(View.GONE);
				}
				//服务列表
				View[] tagview = CommonUtil.getChildren(service_list_gridview);
				service_list_gridview.removeAllViews();
				ServiceGridViewAdapter adapter = new ServiceGridViewAdapter(fragment, contents, screenwidth, from);
				if(item.contentImage!=null) adapter.showUserHead(online_group_icon, item.contentImage);
				// One LayoutParams instance with 3dp side margins is shared by every newly built
				// entry.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = CommonUtil.dip2px(context, 3);
				lp.rightMargin = CommonUtil.dip2px(context, 3);
				for(int i=0;i<adapter.getCount();i++){
					// A reused view keeps its earlier layout params and click listener; only its
					// position follows the new contents order.
					View view = CommonUtil.findViewByTag(tagview, contents.get(i));
					if(view==null) {
						view = adapter.getView(i, null, null);
						view.setTag(contents.get(i));
						view.setLayoutParams(lp);
						view.setOnClickListener(ServiceOnClickLinstener.create(fragment, contents.get(i), from));
						service_list_gridview.addView(view);
					} else  {
						service_list_gridview.addView(view);
					}
				}
			}
		}
	}

	@Override
	protected void initViews() {
		ResUtil res = ResUtil.getResofR(context);
		// A root given to the constructor is used as is and must contain every id looked up below.
		if(root == null)
			root = View.inflate(context, res.getLayout("my_credential_view"), null);
		
		ll_title_bar = root.findViewById(res.getId("ll_title_bar"));
		rl_photo_evidence = root.findViewById(res.getId("rl_photo_evidence"));
		online_group_icon = (ImageView)root.findViewById(res.getId("online_group_icon"));
		iv_icon = (ImageView)root.findViewById(res.getId("iv_icon"));
		title_tv = (TextView)root.findViewById(res.getId("title_tv"));
		service_list_gridview = (LinearLayout) root.findViewById(res.getId("service_list_gridview"));
	}

}
