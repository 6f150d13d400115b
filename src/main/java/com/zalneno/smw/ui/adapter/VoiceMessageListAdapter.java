/*
 * Feeds a ListView of voice messages from a MessageModel list, drawing a footer row for any item
 * whose push id is "reply_button" and a reply/title row for every other item. Clicks are not
 * handled here: the footer text, the reply area and the title area each post a Message to the
 * Handler given at construction (what 1001, 1004 and 1005), so that Handler's owner decides what
 * happens. 1004 and 1005 carry the clicked MessageModel in obj and an int under "position" in the
 * data Bundle. updateList and setDataSource change data without redrawing, so the caller must
 * follow them with notifyDataSetChanged.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.emoji.FaceConversionUtil;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class VoiceMessageListAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference. getCount treats null as empty, but getItem, getView and
	 * updateList assume it is non-null.
	 */
	private List<MessageModel> mlist;

	/**
	 * Holder of the row being bound. It is a single shared field, so it only describes the current
	 * getView call.
	 */
	private ViewHolder holder;

	private Context mContext;

	private Handler refreshHandler;

	/**
	 * Reply flag of the item being bound, refreshed at the start of each getView. 0 hides the
	 * status icon and any other value shows it.
	 */
	private int isReplyed;

	/**
	 * Caches a normal row's child views. It is stored as the row's tag so that a recycled row can
	 * skip the findViewById lookups.
	 */
	class ViewHolder {
		private TextView replyername;
		private ImageView chatstatus;
		private TextView title_time;
		private TextView title;
		private TextView content;
		private LinearLayout reply_content;
		private LinearLayout enter_title;
	}

	/**
	 * The handler receives every click message, so it must be non-null before any row is clicked.
	 */
	public VoiceMessageListAdapter(Context context, List<MessageModel> list, Handler handler) {

		mContext = context;
		mlist = list;
		refreshHandler = handler;
	}

	@Override
	public int getCount() {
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
	 * Swaps the list reference only; the ListView keeps its old count until notifyDataSetChanged
	 * is called.
	 */
	public void setDataSource(List<MessageModel> list) {
		mlist = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageModel item = mlist.get(position);
		isReplyed = item.getIsReplyed();

		// 如果是底部按钮则进行特殊布局
		if (item.getPushId().equalsIgnoreCase("reply_button")) {
			// The footer ignores convertView, is inflated fresh on each call and is never given a
			// tag.
			convertView = View.inflate(mContext, ResUtil.getResofR(mContext).getLayout("service_message_detail_list_footer"), null);
			TextView loadMoreTV = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("load_more_tv"));
			loadMoreTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Posts what 1001 with no arguments to the owner's handler.
					refreshHandler.obtainMessage(1001).sendToTarget();
				}
			});
		} else {
			// A recycled view may carry a holder (normal row) or none (footer). Both the untagged
			// case and the null case end with a freshly inflated, tagged row.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();// 复用的convertView若没有ViewHolder标签（如底部按钮布局），则重新创建
				if (holder == null) {
					convertView = View.inflate(mContext, ResUtil.getResofR(mContext).getLayout("voice_message_list_item"), null);
					holder = new ViewHolder();
					holder.replyername = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("replyer_name"));
					holder.chatstatus = (ImageView) convertView.findViewById(ResUtil.getResofR(mContext).getId("chat_status"));
					holder.title_time = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("voice_title_time"));
					holder.content = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("voice_content"));
					holder.title = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("voice_title"));
					holder.reply_content = (LinearLayout) convertView.findViewById(ResUtil.getResofR(mContext).getId("voice_reply"));
					holder.enter_title = (LinearLayout) convertView.findViewById(ResUtil.getResofR(mContext).getId("voice_title_enter"));
					convertView.setTag(holder);
				}
			} else {
				convertView = View.inflate(mContext, ResUtil.getResofR(mContext).getLayout("voice_message_list_item"), null);
				holder = new ViewHolder();
				holder.replyername = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("replyer_name"));
				holder.chatstatus = (ImageView) convertView.findViewById(ResUtil.getResofR(mContext).getId("chat_status"));
				holder.title_time = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("voice_title_time"));
				holder.content = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("voice_content"));
				holder.title = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("voice_title"));
				holder.reply_content = (LinearLayout) convertView.findViewById(ResUtil.getResofR(mContext).getId("voice_reply"));
				holder.enter_title = (LinearLayout) convertView.findViewById(ResUtil.getResofR(mContext).getId("voice_title_enter"));
				convertView.setTag(holder);
			}
			// Listeners are reassigned on every bind because the view may be recycled from another
			// position. Each listener captures this item and its position.
			holder.reply_content.setOnClickListener(new CotentOnClickListener(item, position)); //进入回复列表
			holder.enter_title.setOnClickListener(new ArticleOnClickListener(item)); //进入文章内容
			if (item != null) {

				if (isReplyed == 0) {
					holder.chatstatus.setVisibility(View.INVISIBLE);
				} else {
					holder.chatstatus.setVisibility(View.VISIBLE);
				}
				// 显示信息
				holder.title_time.setText(DateUtil.formatDateInList(item.getCreateTime()));
				// The sender name is followed by a fixed reply label.
				holder.replyername.setText(item.getMsgSender()+" 回复:");
				
				// Message text goes through FaceConversionUtil before display rather than being
				// set raw.
				holder.content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, item.getMsg()));
				holder.title.setText(item.getTitle());

			}
		}

		return convertView;
	}

	/**
	 * 通过refreshHandler发送消息，position放在Bundle中
	 */
	private void sendResultMessage(int what, int position, Object object) {
		// obtainMessage binds the Message to refreshHandler. Receivers read the model from obj.
		Message msg = refreshHandler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		Bundle b = new Bundle();
		b.putInt("position", position);
		msg.setData(b);
		refreshHandler.sendMessage(msg);
	}

	/**
	 * Matches by identity (==), not equals, so only the exact instance held in the list is marked;
	 * an equal copy is ignored. Every slot holding that instance is set to 1.
	 */
	public void updateList(MessageModel model) {
		for (int i = 0; i < mlist.size(); i++) {
			if (mlist.get(i) == model) {
				mlist.get(i).setIsReplyed(1);
			}
		}
	}

	/**
	 * Title click: sends what 1005 with position -1 and the captured model.
	 */
	private class ArticleOnClickListener implements View.OnClickListener {

		private MessageModel model = null;

		public ArticleOnClickListener(MessageModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			sendResultMessage(1005, -1, model); //进入文章内容
		}

	}

	/**
	 * Reply click: sends what 1004 with the row position and model captured at bind time.
	 */
	private class CotentOnClickListener implements View.OnClickListener {

		private MessageModel model = null;

		private int position = -1;

		public CotentOnClickListener(MessageModel model, int position) {
			this.model = model;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			sendResultMessage(1004, position, model); //进入回复列表
		}

	}

}
