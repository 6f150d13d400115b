/*
 * Binds a list of question threads to the rows of a list view. getView inflates the row layout
 * once, caches its child views in a ViewHolder stored as the view's tag, and then fills them from
 * the item at that position. Question and answer text have newlines removed and emoji converted,
 * and the avatar and thumbnails load asynchronously through the image loader. The holder field is
 * shared between getView and showHotImageView, so the helper changes whichever row getView bound
 * most recently. A touch on the blank part of a thumbnail grid starts the detail activity from the
 * owning fragment.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.emoji.FaceConversionUtil;
import com.zalneno.smw.model.QuestionThreadModel;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.ui.widget.ExtendPhotoGridView;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

	private Context mContext;
	private Fragment mFragment;
	private List<QuestionThreadModel> mlist;
	private ViewHolder holder;
	/**
	 * Built once per adapter: the default head drawable is shown while loading, for an empty URI
	 * and on failure, and images are cached in memory and on disk as RGB_565.
	 */
	private DisplayImageOptions options;
	/**
	 * Pixel width used only to size the three-column thumbnail grid in getView.
	 */
	private int screenWidth;
	
	public QuestionListAdapter(Fragment fragment,Context context, List<QuestionThreadModel> list,int screenWidth){
		this.mContext = context;
		this.mFragment = fragment;
		this.mlist = list;
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResUtil.getResofR(context).getDrawable("icon_default_head")).showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("icon_default_head"))
		.showImageOnFail(ResUtil.getResofR(context).getDrawable("icon_default_head")).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.screenWidth = screenWidth;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list stays empty until setDataSource supplies data.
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
	 * Only the reference is replaced; the caller must still call notifyDataSetChanged for the list
	 * to redraw.
	 */
	public void setDataSource(List<QuestionThreadModel> list){
		this.mlist = list;
	}
	
	/**
	 * Counts leading whitespace characters and returns the rest, for example "  ab" gives count 2
	 * and returns "ab". Null, empty or already-trimmed input comes back as the same object, so
	 * spans on a SpannableString survive.
	 */
	static CharSequence trimFirst(CharSequence s) {
        if (s == null || s.length() == 0) return s;
        int count =0;
        for (; count<s.length() && Character.isWhitespace(s.charAt(count)); count ++);
        if(count!=0) return s.subSequence(count, s.length());
        return s;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A recycled row already carries its ViewHolder as a tag, and every field below is
		// overwritten, so stale data from the previous item is replaced.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, ResUtil.getResofR(mContext).getLayout("question_list_item"), null);
			holder = new ViewHolder();
			holder.ivHead = (CircleImageView) convertView.findViewById(ResUtil.getResofR(mContext).getId("ivHead"));
			holder.tvTitle = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("tvTitle"));
			holder.tvQuestion = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("tvQuestion"));
			holder.tvName = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("tvName"));
			holder.tvPosition = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("tvPosition"));
			holder.tvTime = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("tvTime"));
			holder.tvHelpCount = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("help_count_tx"));
			holder.glPictures = (ExtendPhotoGridView) convertView.findViewById(ResUtil.getResofR(mContext).getId("glPictures"));
			holder.tvStatus = (ImageView) convertView.findViewById(ResUtil.getResofR(mContext).getId("tvStatus"));
			holder.tvAnswerContent = (TextView) convertView.findViewById(ResUtil.getResofR(mContext).getId("tvAnswerContent"));
			holder.ivHot = (ImageView) convertView.findViewById(ResUtil.getResofR(mContext).getId("ivHot"));
			holder.rlAnswerPanel = convertView.findViewById(ResUtil.getResofR(mContext).getId("rlAnswerPanel"));
			holder.ivAdapted = (ImageView)convertView.findViewById(ResUtil.getResofR(mContext).getId("ivAdapted"));
			convertView.setTag(holder);
			
			// This runs only when a row is first inflated, so the hidden title and black question
			// colour stay on every later reuse of that view.
			if(!AppConfig.SHOW_QUESTION_TITLE){
				holder.tvTitle.setVisibility(View.GONE);
				holder.tvQuestion.setTextColor(Color.BLACK);
			}
		}
		
		QuestionThreadModel item = mlist.get(position);
		
		if(item.getContent()!=null){
			// The regex removes every newline before emoji conversion, and trimFirst then drops
			// any leading whitespace so the question starts flush.
			String quetionStr = item.getContent().replaceAll("\\n", "");
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext,quetionStr);
			CharSequence content = trimFirst(spannableString);
			holder.tvQuestion.setText(content);
		}else{
			holder.tvQuestion.setText("");
		}
		
		holder.tvTitle.setText(item.getTitle());
		
		// Status 0 shows the unapplied icon and status 8 shows the resolved icon. Any other status
		// shows the answered icon only when answer content exists, and otherwise hides the icon.
		switch (item.getStatus()) {
		case 0:
			holder.tvStatus.setImageResource(ResUtil.getResofR(mContext).getDrawable("ic_status_unapplied"));
			holder.tvStatus.setVisibility(View.VISIBLE);
			break;
		case 8:
			holder.tvStatus.setImageResource(ResUtil.getResofR(mContext).getDrawable("ic_status_resolved"));
			holder.tvStatus.setVisibility(View.VISIBLE);
			break;

		default:
			if(item.getAnswerContent() != null){
				holder.tvStatus.setImageResource(ResUtil.getResofR(mContext).getDrawable("ic_status_answered"));
				holder.tvStatus.setVisibility(View.VISIBLE);
			}else{
				holder.tvStatus.setVisibility(View.GONE);
			}
			break;
		}
		
		// An isTop of 1 swaps the comment count for the hot marker; any other value shows the
		// count.
		showHotImageView(item.getIsTop() == 1);
		
		String nickname = item.getUserName();
		// Names longer than 11 characters are cut to 10 plus "...", so a 12-character name becomes
		// 13 characters. A name of exactly 11 characters is shown whole.
		if (nickname.length() > 11) {
			nickname = nickname.substring(0, 10) + "...";
		}
		holder.tvName.setText(nickname);
		// Rows with no address hide the field entirely instead of leaving an empty line.
		if(TextUtils.isEmpty(item.getAddress())){
			holder.tvPosition.setVisibility(View.GONE);
		}else{
			holder.tvPosition.setText(item.getAddress());
			holder.tvPosition.setVisibility(View.VISIBLE);
		}
		
		holder.tvHelpCount.setText(item.getCommentNum());
		
		holder.tvTime.setVisibility(View.VISIBLE);
		
		String urlList = item.getImageUrl();
		// A null or empty value, or the literal text "null" in any case, hides the grid. Otherwise
		// the value is treated as a comma-separated URL list.
		if(urlList == null || urlList.isEmpty()){
			holder.glPictures.setVisibility(View.GONE);
		}else{
			if(urlList.equalsIgnoreCase("null")){
				holder.glPictures.setVisibility(View.GONE);
			}else{
				String [] urlsplit = urlList.split(",");
				
				GalleryListAdapter galleryAdapter = new GalleryListAdapter(mContext,urlsplit);
				
				// Each cell is a third of the screen width less 45dp of spacing. For example, with
				// a width of 1080 and 45dp converted to 135px, each cell is 315px.
				galleryAdapter.setItemWidth((screenWidth - UIUtil.dip2px(mContext, 45))/3);
				
				holder.glPictures.setAdapter(galleryAdapter);
				// A fresh listener is attached per bind, so a touch on empty grid space opens the
				// item currently shown in this row.
				holder.glPictures.setOnTouchBlankPositionListener(new BlankButtonListener(item));
				holder.glPictures.setVisibility(View.VISIBLE);
			}
			
		}
		
		String time = item.getCreateTime();
		holder.tvTime.setText(DateUtil.formatDateInList(time));
			
		// The avatar URL is the avatar base plus the user id, ".jpg" and the tag from
		// MyHomePageFragment. It is requested only when the user id is non-empty.
		if (!item.getUserId().isEmpty()) {
				ImageLoader.getInstance().displayImage(ServerConfig.getAvatarUrl()+item.getUserId()+".jpg"+MyHomePageFragment.getTag(mContext), holder.ivHead, options, null);
		}
		
		// The answer panel is shown when either a replier name or answer content exists; if
		// neither exists, the whole panel is hidden.
		if(item.getReplierName() != null || item.getAnswerContent() != null){
			//先将回答与规定的颜色赋值到文本框
			String answercontent = item.getReplierName()+ ":"+item.getAnswerContent();
			// String concatenation turns a null part into "null", so only two empty strings
			// produce ":". The styled branch also needs a non-null replier name; otherwise the raw
			// answer text is shown.
			if(!answercontent.equalsIgnoreCase(":") && item.getReplierName()!= null){
				answercontent = answercontent.replaceAll("\\n", ""); 
				SpannableString ss = new SpannableString(answercontent);
				if(!TextUtils.isEmpty(item.getReplierName())){
					// The span runs from 0 to the name length plus 1, so it colours the name and
					// its colon. For example, "abc:ok" gets colour on "abc:" (0 to 4).
					ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(ResUtil.getResofR(mContext).getColor("question_list_answer_user_color"))), 0, item.getReplierName().length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				//再将文本中的内容替换成表情
				ss = FaceConversionUtil.getInstace().getExpressionString(mContext, ss);
				holder.tvAnswerContent.setText(ss);
			}else{
				holder.tvAnswerContent.setText(item.getAnswerContent());
			}
			
			// An isAccept of 1 shows the accepted marker; it is reset here on every bind because
			// views are recycled.
			if(item.getIsAccept() == 1){
				holder.ivAdapted.setVisibility(View.VISIBLE);
			}else{
				holder.ivAdapted.setVisibility(View.GONE);
			}
			
			holder.rlAnswerPanel.setVisibility(View.VISIBLE);
		}else{
			holder.rlAnswerPanel.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Reads the shared holder field, so it must be called after getView has assigned the holder
	 * for the row being bound.
	 */
	private void showHotImageView(boolean isshow){
		if(isshow){
			holder.ivHot.setVisibility(View.VISIBLE);
			holder.tvHelpCount.setVisibility(View.GONE);
		}else{
			holder.ivHot.setVisibility(View.GONE);
			holder.tvHelpCount.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		private CircleImageView ivHead;
		private TextView tvTitle;
		private TextView tvQuestion;
		private TextView tvName;
		private TextView tvPosition;
		private TextView tvTime;
		private ExtendPhotoGridView glPictures;
		private TextView tvHelpCount;
		private ImageView tvStatus;
		private TextView tvAnswerContent;
		private ImageView ivHot;
		private View rlAnswerPanel;
		private ImageView ivAdapted;
	}
	
	/**
	 * Holds the model of the row it was created for and opens that thread's detail screen when
	 * empty grid space is touched.
	 */
	class BlankButtonListener implements ExtendPhotoGridView.OnTouchBlankPositionListener
	{
		private QuestionThreadModel model;
		
		BlankButtonListener(QuestionThreadModel item){
			model = item;
		}
		@Override
		public void onTouchBlank(MotionEvent event) {
			if(model != null){
				Intent intent = new Intent(mContext,VoiceDetailActivity.class);
				intent.putExtra("event_id", model.getEventId());
				intent.putExtra("source", 0);
				intent.putExtra("status", model.getStatus());
				// The activity is started through the fragment with request code 1, so its result
				// is delivered to that fragment rather than to the activity.
				mFragment.startActivityForResult(intent, 1);
			}
		}
	}

}
