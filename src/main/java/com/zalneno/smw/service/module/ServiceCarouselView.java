/*
 * Shows a looping ad carousel for a service group. fillData copies the group's contents into a new
 * list, creates the pager adapter on the first call and reuses it afterwards, hands it the items,
 * sets up indicator points and starts auto-play. onResume and onPause are forwarded to the
 * carousel so it can stop and restart with the host.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter2;

import java.util.ArrayList;
import java.util.List;

public class ServiceCarouselView extends AbsServiceView {

	CircleCarouselPagerAdapter2 adapter;
	CarouselView2 carouselView;

	public ServiceCarouselView(Context context, String fromcode) {
		super(context, fromcode);
		initViews();
	}
	
	public ServiceCarouselView(View root, String fromcode) {
		super(root, fromcode);
		initViews();
	}


	@Override
	public void fillData(Object data, int screenwidth) {
		QueryServiceGroupResponse.GroupResponse item = (QueryServiceGroupResponse.GroupResponse) data;
			List<QueryServiceGroupResponse.GroupResponse> items = new ArrayList<QueryServiceGroupResponse.GroupResponse>();
			// A null contents list gives an empty carousel with zero points.
			List<QueryServiceGroupResponse.GroupResponse> sourceitems = item.contents;
			if (sourceitems != null) {
				for (QueryServiceGroupResponse.GroupResponse copy : sourceitems) {
					items.add(copy);
				}
			}

			if(adapter == null) {
				adapter = new CircleCarouselPagerAdapter2(fragment, from);
			}
			int count = items != null ? items.size() : 0;
			// With 2 or 3 pages the list is doubled, e.g. 3 items become 6 (A B C A B C), while
			// setupPoints still gets the original count 3, so the indicators show the real number
			// of pages.
			if(count == 2 || count == 3) {
				//只有二页或三页时，把所有页再复制一遍
				QueryServiceGroupResponse.GroupResponse[] copy = new QueryServiceGroupResponse.GroupResponse[count];
				items.toArray(copy);
				for (QueryServiceGroupResponse.GroupResponse groupResponse : copy) {
					items.add(groupResponse);
				}
			}
			adapter.setAdItems(items);
			carouselView.setAdapter(adapter);
			carouselView.setupPoints(count);
			carouselView.startAD();
	}
	
	@Override
	public View getView() {
		return carouselView.getView();
	}


	@Override
	public void onResume() {
		carouselView.onResume();
	}
	
	@Override
	public void onPause() {
		carouselView.onPause();
	}

	@Override
	protected void initViews() {
		if(root != null)
			carouselView = new CarouselView2(root);
		else
			carouselView = new CarouselView2(context);
	}

}
