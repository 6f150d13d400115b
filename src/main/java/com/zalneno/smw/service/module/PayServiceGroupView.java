package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.PayDetailListResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.PayProxy;
import com.zalneno.smw.ui.adapter.PayServiceGroupAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Titled grid of pay services. When the group has more entries than contentShowNum, only the first
 * ones are shown and the more icon opens the full list.
 */
public class PayServiceGroupView extends AbsServiceView {
	LinearLayout item_content_layout;
	ImageView iv_more_service,iv_icon;
	TextView tv_title;
	ExtendGridview tv_content;
	PayServiceGroupAdapter adapter;
	DisplayImageOptions options;  //异步加载参数 
	
	public PayServiceGroupView(Context context) {
		super(context,"m04");
		initViews();
	}
	
	public PayServiceGroupView(View root) {
		super(root,"m04");
		initViews();
	}

	/**
	 * The "pay_group" layout is inflated only when no root was passed in, so a given root is
	 * reused. The image options show the same default icon while loading, for an empty URI and on
	 * failure.
	 */
	protected void initViews() {
		if(root == null) {
			root = View.inflate(context, ResUtil.getResofR(context).getLayout("pay_group"), null);
		}
		
		item_content_layout = (LinearLayout) root.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
		iv_more_service = (ImageView) root.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
		iv_icon = (ImageView) root.findViewById(ResUtil.getResofR(context).getId("iv_icon"));
		tv_title = (TextView) root.findViewById(ResUtil.getResofR(context).getId("tv_title"));
		tv_content = (ExtendGridview) root.findViewById(ResUtil.getResofR(context).getId("gv_content"));
		tv_content.setGridColor(0xffcccccc);
		tv_content.setGridLineWidth(1);
		tv_content.setGridMode(3);
		tv_content.setCacheColorHint(0);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResUtil.getResofR(context).getDrawable("service_default_icon"))
		.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_default_icon"))
		.showImageOnFail(ResUtil.getResofR(context).getDrawable("service_default_icon"))
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public View getView() {
		return root;
	}

	@Override
	public void fillData(Object data, int screenwidth) {
		final QueryServiceGroupResponse.GroupResponse item = (QueryServiceGroupResponse.GroupResponse) data;
		tv_title.setText(item.contentName);
		// Each item gets a quarter of the screen width, e.g. 1080 px gives 270 px. That width is
		// also passed to the detail fragment.
		final int itemWidth = screenwidth / 4;
		List<QueryServiceGroupResponse.GroupResponse> contents = item.contents;
		// Only an empty name hides the header row; a null name leaves it shown.
		if(item.contentName!=null && item.contentName.isEmpty()) {
			item_content_layout.setVisibility(View.GONE);
		}
		if(item.contentImage!=null && !item.contentImage.isEmpty())
			showUserHead(iv_icon, item.contentImage);
		else 
			iv_icon.setVisibility(View.GONE);
		// A contentShowNum of 0 or less means no limit. Example: 10 contents with contentShowNum 8
		// shows 8 and makes the more icon visible. The click handler still passes the whole
		// item.contents, not the sublist.
		if(contents!=null && item.contentShowNum > 0 && contents.size() > item.contentShowNum) {
			contents = contents.subList(0, item.contentShowNum);
			iv_more_service.setVisibility(View.VISIBLE);
			iv_more_service.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.pushFragment(new ServiceDetailFragment(item.contents,item.contentName,itemWidth,item.contentId,from));
				}
			});
		}
		else {
			// INVISIBLE rather than GONE, so the icon keeps its space in the header.
			iv_more_service.setVisibility(View.INVISIBLE);
		}
		adapter = new PayServiceGroupAdapter(context, screenwidth);
		adapter.setData(contents);
		adapter.setPayData(item.payInfo);
		tv_content.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results count only when the adapter's tag was set. The request code minus
		// REQUEST_CODE_BASE is the row index, e.g. base + 2 refreshes row 2. Negative offsets
		// belong to other requests and are ignored.
		boolean result = adapter.getAndClearTag();
		if(!result) return;
		int index = requestCode - PayServiceGroupAdapter.REQUEST_CODE_BASE;
		if(index >= 0) {
			PayDetailListResponse.PayServiceModel model = adapter.getServiceModel(index);
			if(model != null)
				makePayDetailListRequest(model.serviced, index);
		}
	}
	
	/**
	 * Re-fetches one service's detail and replaces the row at index with the first result. Nothing
	 * happens without an attached activity or an active account. onFail does nothing, so the old
	 * row stays.
	 */
	private void makePayDetailListRequest(final String serviceid, final int index) {
		final Context context = fragment.getActivity();
		if(context != null) {
			UserModel userModel = AccountsDbAdapter
					.getInstance(context).getActiveAccount();
			if(userModel != null) {
				AccessTicketProxy.getAccessTicket(context, new AccessTicketProxy.OnAccessTicketAvaible() {
					
					@Override
					public void onTakenTicket(String accessTicket) {
						String cityId = SpUtils.getStringToSp(fragment.getActivity(), "selected_city_code");
						PayProxy.getInstance(fragment.getActivity())
								.getPayServiceDetailList(serviceid, cityId, accessTicket
										, new BaseProxy.DefaultGenericRequestCallback<PayDetailListResponse>() {

											@Override
											public void onSuccess(final PayDetailListResponse result) {
												if(fragment.getActivity() != null) {
													fragment.getActivity().runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															// The model list may have changed while the request
															// ran, so the index is checked again on the UI
															// thread. An empty result list leaves the row
															// unchanged.
															int count = adapter.getModels().size();
															if(index < count && !result.resultList.isEmpty()) {
																adapter.getModels().set(index, result.resultList.get(0));
																adapter.notifyDataSetChanged();
															}
															
														}
													});
												}
											}

											@Override
											public void onFail(String rtnCode, String rtnMsg) {

											}

										});
					}
				});
			}
		}
		
	}
	private void showUserHead(ImageView headImg, String url) {
		// The path is appended straight after "image/get", so url must carry its own leading
		// separator.
		url = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + url;
		ImageLoader.getInstance().displayImage(url, headImg, options);
	}
}
