/*
 * Renders broadcast messages as text with a formatted creation time, plus a footer row for loading
 * more. A message whose pushId equals "reply_button", ignoring case, is drawn as that footer.
 * Tapping the footer's text sends message 1001 to the Handler passed in, leaving the actual
 * loading to whoever owns that handler. Other messages reuse a ViewHolder stored as the row's tag.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class BroadcastListAdapter extends BaseAdapter{
	private Context mContext;
	private List<MessageModel> mlist;
	/**
	 * Shared across getView calls; it holds the holder of whichever message row was bound most
	 * recently.
	 */
	private ViewHolder holder;
	private Handler refreshHandler;
	public BroadcastListAdapter(Context context,List<MessageModel> list,Handler handler) {
		super();
		this.mContext = context;
		this.mlist = list;
		this.refreshHandler = handler;
	}
	
	@Override
	public int getCount() {
		// A null list yields an empty view instead of failing.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	

	/**
	 * Swaps the list reference only; notifyDataSetChanged must follow for the list to redraw.
	 */
	public void setDataSource(List<MessageModel> list ){
		this.mlist = list;
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageModel chat   = mlist.get(position);
		// getPushId must be non-null for every message, because equalsIgnoreCase is called on it
		// directly.
		if(chat.getPushId().equalsIgnoreCase("reply_button")) {
			// The footer is inflated anew on each call and gets no tag, so a passed-in convertView
			// is never reused for it.
			convertView = View.inflate(mContext, ResUtil.getResofR(mContext).getLayout("service_message_detail_list_footer"), null);
			TextView loadMoreTV = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("load_more_tv"));
			loadMoreTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//load more
					refreshHandler.obtainMessage(1001).sendToTarget();
				}
			});
		} else{
			if(convertView != null){
				holder   = (ViewHolder) convertView.getTag();
				// A recycled footer view has no tag. When a footer view is handed back for an
				// ordinary message it lands here, and a message row is inflated in its place.
				if(holder == null){
					convertView = View.inflate(mContext, ResUtil.getResofR(mContext).getLayout("broadcast_list_item"), null);
					holder = new ViewHolder();
					holder.content = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("boradcast_chat_content"));
					holder.createTime = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("chat_time"));
					convertView.setTag(holder);
				}
			}else{
				convertView = View.inflate(mContext, ResUtil.getResofR(mContext).getLayout("broadcast_list_item"), null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("boradcast_chat_content"));
				holder.createTime = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("chat_time"));
				convertView.setTag(holder);
			}
			if(chat != null){
				holder.content.setText(chat.getMsg());
				holder.createTime.setText(DateUtil.formatDateInList(chat.getCreateTime()));
			}
		}

		return convertView;
	}
	

	class ViewHolder {
		private TextView content;
		private TextView createTime;
	}
}
