/*
 * Renders a mixed list of answers, replies, spacers and an end-of-list footer, picking the row
 * layout from each model's answer type. Types 1 and 2 reuse a Holder-tagged row that shows an
 * avatar, a name, a time, emoji-converted content and an accepted marker. Type 3 always builds a
 * fresh row whose text comes from connectReplyAnswer. Type 0 gives a spacer and type 5 a
 * no-more-data footer. Avatars load through Universal Image Loader using the options built once in
 * the constructor.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.emoji.FaceConversionUtil;
import com.zalneno.smw.model.VoiceAnswerModel;
import com.zalneno.smw.model.VoiceQuestoinResModel;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class VoiceAnswerAdapter extends BaseAdapter {
	private List<VoiceAnswerModel> mlist;
	
	
	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	public VoiceAnswerAdapter(Context context,List<VoiceAnswerModel> list,
			VoiceQuestoinResModel vModel){
		mlist = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Uses the default head drawable while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk and decoded as RGB_565.
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(ResUtil
				.getResofR(mContext)
				.getDrawable("icon_default_head"))
		.showImageForEmptyUri(ResUtil
				.getResofR(mContext)
				.getDrawable("icon_default_head")).showImageOnFail(ResUtil
						.getResofR(mContext)
						.getDrawable("icon_default_head"))
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds "commentName:回复replyUserName content time" as one spannable. The two user names get
	 * the answer-user colour and the trailing time gets light gray, and emoji codes are converted
	 * last.
	 */
	private SpannableString connectReplyAnswer(VoiceAnswerModel model){
		String replyUserName = model.getUser_name();//被回复人
		String content = model.getAnswer_content();
		String time  = DateUtil.formatDateInList(model.getCreate_time());
		String commentName = model.getComment_username();//回复者
		String comment_user_id = model.getComment_user_id();//回复者ID
		String user_id = model.getUser_id();//被回复者ID
		SpannableString ss = new SpannableString(commentName+":回复"+replyUserName+content+" "+time);
		if(!TextUtils.isEmpty(commentName))
			ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(ResUtil.getResofR(mContext).getColor("question_list_answer_user_color"))), 0, commentName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// ":回复" is three characters, so the replied-to name starts at commentName.length()+3. For
		// example, with "Li" and "Wang" the span covers 5 to 9.
		if(!TextUtils.isEmpty(replyUserName))
			ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(ResUtil.getResofR(mContext).getColor("question_list_answer_user_color"))), commentName.length()+3, commentName.length()+replyUserName.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The time always ends the string, so its span runs from ss.length()-time.length() to the
		// end.
		if(!TextUtils.isEmpty(time))
			ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(ResUtil.getResofR(mContext).getColor("text_light_gray"))), (ss.length()-time.length()), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return FaceConversionUtil.getInstace().getExpressionString(mContext, ss);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoiceAnswerModel answerItem = mlist.get(position);
		int answerType = answerItem.getAnswerType();
		int userType = answerItem.getUserType();
		Holder holder = null;
		switch (answerType) {
		case 1://答案
		case 2:
			// A recycled view is reused only when it carries a Holder tag. Rows from types 0, 3
			// and 5 leave the tag null, so those rows force a fresh inflate here.
			if (convertView != null&&convertView.getTag()!=null)
				holder = (Holder) convertView.getTag();
			else {
				convertView = mInflater.inflate(ResUtil
						.getResofR(mContext).getLayout("voice_answer_item"),
						null);
				holder = new Holder();
				holder.civHeadPhoto = (CircleImageView) convertView
						.findViewById(ResUtil.getResofR(mContext).getId(
								"civHeadPhoto"));
				holder.tvAnswerName = (TextView) convertView
						.findViewById(ResUtil.getResofR(mContext).getId(
								"tvAnswerName"));
				holder.tvAnswerTime = (TextView) convertView
						.findViewById(ResUtil.getResofR(mContext).getId(
								"tvAnswerTime"));
				holder.tvAnswer = (TextView) convertView
						.findViewById(ResUtil.getResofR(mContext).getId(
								"tvAnswer"));
				holder.tvdeliver = (TextView) convertView
						.findViewById(ResUtil.getResofR(mContext).getId(
								"tvdeliver"));
				holder.ivAnswerStatus = (ImageView) convertView
						.findViewById(ResUtil.getResofR(mContext).getId(
								"ivAnswerStatus"));
				convertView.setTag(holder);
			}
			// User type 1 shows the admin icon and type 2 the government icon. Any other type
			// loads the avatar from the avatar base URL + user_id + ".jpg" +
			// MyHomePageFragment.getTag(mContext), but only when user_id is non-empty.
			if(userType==1){
				holder.civHeadPhoto.setImageResource(ResUtil
						.getResofR(mContext).getDrawable("admin_icon"));
			}else if(userType==2){
				holder.civHeadPhoto.setImageResource(ResUtil
						.getResofR(mContext).getDrawable("gov_icon"));
			}else if(!answerItem.user_id.isEmpty()){
				ImageLoader.getInstance().displayImage(
						ServerConfig.getAvatarUrl()
						+ answerItem.user_id
						+ ".jpg"+MyHomePageFragment.getTag(mContext), holder.civHeadPhoto, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(
									String imageUri, View view) {
								
							}
		
							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								
							}
		
							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
							
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(
									String imageUri, View view,
									int current, int total) {
								
							}
						});
			}
			String nickname = answerItem.getUser_name();
			// Names longer than 11 characters become their first 10 characters plus "...". A
			// 14-character name therefore shows as 13 characters.
			if(nickname.length()>11){
				nickname=nickname.substring(0, 10)+"...";
			}
			holder.tvAnswerName.setText(nickname);
			holder.tvAnswerTime.setText(DateUtil
					.formatDateInList(answerItem.getCreate_time()));
			// Null content clears the text, so a recycled row does not keep the previous answer.
			if(answerItem.getAnswer_content()!=null){
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, answerItem.getAnswer_content());
				holder.tvAnswer.setText(spannableString);
			}else{
				holder.tvAnswer.setText("");
			}
			
			if (answerItem.getIs_accept() == 1) {
				holder.ivAnswerStatus.setVisibility(View.VISIBLE);
			} else {
				holder.ivAnswerStatus.setVisibility(View.GONE);
			}
			if(answerType==1||answerType==2){
				holder.tvdeliver.setVisibility(View.VISIBLE);
			}else{
				holder.tvdeliver.setVisibility(View.GONE);
			}
			break;
		case 3://回复
			// A reply row is inflated fresh every time and never tagged, so it is never reused by
			// the answer branch.
			convertView=mInflater.inflate(ResUtil
						.getResofR(mContext).getLayout("reply_answer_item_layout"), null);
				TextView tvAnswer = (TextView) convertView
						.findViewById(ResUtil.getResofR(mContext).getId(
								"tvAnswer"));
				TextView tvdeliver = (TextView) convertView
						.findViewById(ResUtil.getResofR(mContext).getId(
								"tvdeliver"));
				tvAnswer.setText(connectReplyAnswer(answerItem));
				tvdeliver.setVisibility(View.GONE);
				// The divider under a reply is shown only when another row follows and that row is
				// not itself a reply. This way, a run of replies gets one divider after its last
				// entry.
				if(mlist.size()>position+1){
					VoiceAnswerModel nextitem = mlist.get(position+1);
					if(nextitem.answerType!=3){
						tvdeliver.setVisibility(View.VISIBLE);
					}
				}
			break;
		case 0://分隔箭头
			convertView=mInflater.inflate(ResUtil
				.getResofR(mContext).getLayout("list_deliver_space"), null);
			// Clearing the tag keeps the answer branch from casting this spacer to a Holder when
			// it is recycled.
			convertView.setTag(null);
			break;
		case 5:
			convertView = mInflater.inflate(ResUtil
					.getResofR(mContext).getLayout("no_more_data_layout"),             
					null);
			// In the WEIHAI city configuration the footer is inflated but hidden.
			if(AppConfig.CURRENT_CITY == AppConfig.CITYLIST.WEIHAI){
				convertView.setVisibility(View.GONE);
			}
			break;
			
		}

		// For any answer type not handled above, the recycled view is returned exactly as passed
		// in, possibly null.
		return convertView;
	}

	private class Holder {
		CircleImageView civHeadPhoto;
		TextView tvAnswerName;
		TextView tvAnswerTime;
		TextView tvAnswer;
		ImageView ivAnswerStatus;
		TextView tvdeliver;
	}

}
