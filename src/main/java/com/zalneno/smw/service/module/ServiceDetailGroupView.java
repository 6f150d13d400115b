/*
 * Stacks one detail row per entry of a group into a vertical layout, reusing rows left from an
 * earlier fill where it can. New rows are ServiceDetailNewView instances. Every row but the last
 * shows its divider, and the last gets a 10 dp bottom margin on a light gray background.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.fragment.MyGovernmentFragmentBackup;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

public class ServiceDetailGroupView extends AbsServiceView {

	
	
	public ServiceDetailGroupView(Context context,String from) {
		super(context, from);
		initViews();
	}
	
	public ServiceDetailGroupView(View v,String from){
		super(v,from);
		initViews();
	}
	
	@Override
	protected void initViews() {
		// Without a given view, the root is a full-width, wrap-height vertical LinearLayout built
		// in code.
		if ( this.root == null ) {
			LinearLayout serviceLayout = new LinearLayout(context);
			serviceLayout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			serviceLayout.setLayoutParams(params);
			this.root = serviceLayout;
		}
	}
	
	@Override
	public View getView() {
		return this.root;
	}
	
	@Override
	public void fillData(Object data, int screenwidth) {
		LinearLayout serviceLayout = (LinearLayout) this.root;
		GroupResponse item = (GroupResponse) data;
		// The old children are captured before removeAllViews so they can be matched and reused
		// for the new entries.
		View[] children = CommonUtil.getChildren(serviceLayout);
		
		serviceLayout.removeAllViews();
		View view = null;
		if ( item != null && item.contents != null ) {
			for ( GroupResponse res : item.contents ) {
				view = MyGovernmentFragmentBackup.retriveView(children, res);
				if ( view == null ) {
					view = createContentView(res,screenwidth);
				}
				else {
					// A reused view with no tag has not been filled yet, so it is wrapped and
					// filled here; views made by createContentView already carry a tag.
					if ( view.getTag() == null ) {
						ServiceView serviceView = new ServiceDetailNewView(view,from);
						serviceView.fillData(res, screenwidth);
						view.setTag(res);		
					}
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
					// Clears any bottom margin the view may still have from being the last row in
					// an earlier fill.
					params.setMargins(0, 0, 0, 0);
				}
				view.findViewById(ResUtil.getResofR(context).getId("divider")).setVisibility(View.VISIBLE);
				serviceLayout.addView(view);
			}
			
			if ( view != null ) {
				view.findViewById(ResUtil.getResofR(context).getId("divider")).setVisibility(View.GONE);
				serviceLayout.setBackgroundColor(0xfff1f1f1);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				params.setMargins(0, 0, 0, CommonUtil.dip2px(context, 10f));
			}
		}
	}
	
	View createContentView(GroupResponse res,int screenwidth) {
		ServiceDetailNewView serviceView = new ServiceDetailNewView(context,from);
		
		serviceView.fillData(res,screenwidth);
		serviceView.getView().setTag(res);
		return serviceView.getView();
	}
	
	
}
