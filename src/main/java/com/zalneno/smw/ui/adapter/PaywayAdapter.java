/*
 * Lists payment channels and keeps a single selection marked by a check image. currentItem is the
 * selected index, -1 for none, and starts at 0, so the first channel is preselected. getView
 * records each row's check ImageView in imageViews, and the row click handler uses it to uncheck
 * the previous selection without rebinding the list. setData must run before the list draws,
 * because it sizes that array.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.model.PaywayModel;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class PaywayAdapter extends BaseAdapter{
	Context context;
	
	private final int id_pay_icon, id_pay_name, 
	                  id_pay_description, id_pay_check;
	
	/**
	 * Filled with the channel's display name to form the description line.
	 */
	private static final String PATTERN = "推荐有%s的人使用";
	
	private List<PaywayModel> payways;
	private ImageView[] imageViews;
	/**
	 * 0 at start preselects the first channel; -1 means nothing is selected.
	 */
	private int currentItem;
	
	public PaywayAdapter(Context context){
		this.context = context;
		id_pay_icon = ResUtil.getResofR(context).getId("pay_icon");
		id_pay_name = ResUtil.getResofR(context).getId("pay_name");
		id_pay_description = ResUtil.getResofR(context).getId("pay_description");
		id_pay_check = ResUtil.getResofR(context).getId("pay_check");
	}
	
	/**
	 * Call only when isCanPay is true; with currentItem -1 the lookup throws.
	 */
	public PaywayModel getCurrentItem() {
		return payways.get(currentItem);
	}
	
	public boolean isCanPay() {
		return currentItem >= 0;
	}
	
	@Override
	public int getCount() {
		return payways == null ? 0 : payways.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check; the list asks only for positions below getCount.
		return payways.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setData(List<PaywayModel> payways) {
		this.payways = payways;
		
		// Sized to the new list, because getView writes imageViews[position] for every row it
		// binds.
		imageViews = new ImageView[getCount()];
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent; the list sets the row's layout params itself.
			convertView = View.inflate(context, ResUtil.getResofR(context).getLayout("pay_style_adapter_view"), null);
			
			holder.pay_icon = (ImageView) convertView.findViewById(id_pay_icon);
			
			holder.pay_name = (TextView) convertView.findViewById(id_pay_name);
			
			holder.pay_description = (TextView) convertView.findViewById(id_pay_description);
			// Passing null still marks the view clickable, so taps on the description are consumed
			// there and do not toggle the row.
			holder.pay_description.setOnClickListener(null);
			
			holder.pay_check = (ImageView) convertView.findViewById(id_pay_check);
			
			convertView.setClickable(true);
			
			// Made once per inflated view; it reads holder.position at click time, so a recycled
			// view acts for the row it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected row clears the selection. Tapping another row checks it
					// and unchecks the previous one through its cached image.
					if (currentItem == holder.position) {
						holder.pay_check.setImageResource(ResUtil.getResofR(context).getDrawable("agreed_unchecked"));
						currentItem = -1;
					} else {
						holder.pay_check.setImageResource(ResUtil.getResofR(context).getDrawable("agreed_ckecked"));
						if (currentItem != -1 && imageViews[currentItem] != null) {
							imageViews[currentItem].setImageResource(ResUtil.getResofR(context).getDrawable("agreed_unchecked"));
						}
						currentItem = holder.position;
					}
				}
			});
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.position = position;
		// Cached so a later click on another row can uncheck this one directly.
		imageViews[position] = holder.pay_check;
		
		if(currentItem == position){
			holder.pay_check.setImageResource(ResUtil.getResofR(context).getDrawable("agreed_ckecked"));
		}else{
			holder.pay_check.setImageResource(ResUtil.getResofR(context).getDrawable("agreed_unchecked"));
		}
		
		PaywayModel model = payways.get(position);
		// getImageUrl is used directly as a drawable resource id.
		holder.pay_icon.setImageResource(model.getImageUrl());
		String name = getPayChannelName(model.getPay_channel());
		holder.pay_name.setText(name);
		holder.pay_description.setText(String.format(PATTERN, name));
		
		return convertView;
	}
	
	/**
	 * Maps a channel code to its display name; an unknown code gives "未知".
	 */
	static String getPayChannelName(String pay_channel) {
		return pay_channel.equals("alipay") ?
				"支付宝支付" :
					pay_channel.equals("wechatpay") ?
							"微信支付" :
								pay_channel.equals("chinapay") ?
										"银联" : "未知";
	}
	
	private static final class ViewHolder{
		ImageView pay_icon;
		
		TextView pay_name;
		
		TextView pay_description;
		
		ImageView pay_check;
		
		int position;
	}
	
}
