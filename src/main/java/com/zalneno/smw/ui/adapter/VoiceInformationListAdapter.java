/*
 * Backs a list whose row 0 is a caller-supplied carousel view, followed by the recommended
 * articles and then the plain articles, all read as one flat sequence by getItem and
 * getItemViewType. Type-1 rows show a title, an optional thumbnail, a summary split across two
 * text views, and a flag area holding either a tag label or a comment count. Type-2 rows show a
 * title and a photo grid. Each row keeps a ViewHolder in its tag, and the holder's viewType
 * decides whether a recycled view can be rebound or a new layout must be inflated. Tapping a
 * comment count opens the comment screen through the fragment.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity;
import com.zalneno.smw.ui.widget.ExtendPhotoGridView;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class VoiceInformationListAdapter extends BaseAdapter {
	/**
	 * Valid values run from 0 to 2, because getViewTypeCount reports 3 types. Type 0 is used only
	 * for the carousel at position 0.
	 */
	private static final int VIEW_TYPE_0 = 0;
	private static final int VIEW_TYPE_1 = 1;
	private static final int VIEW_TYPE_2 = 2;
	
	/**
	 * Compared against the second comma-separated field of an article's business type, and only
	 * when its first field is "1".
	 */
	private static final String FLAG_ACTIVITY = "活动";
	private static final String FLAG_PROMOTION = "服务";
	private static final String FLAG_HOT = "热门";
	private static final String FLAG_TOPIC = "话题";
	
	/**
	 * Only the fields for the holder's current viewType are filled. viewType records which
	 * inflated layout the cached child views belong to.
	 */
	private static final class ViewHolder {
		/**
		 * -1 marks a holder that no layout has been bound to yet.
		 */
		private int viewType = -1;
		
		//viewType2，有GridView
		private TextView titleTV = null;
		private ExtendPhotoGridView glPictures = null;
		
		//viewType1，无GridView
		private TextView oneTitleTV = null;
		private TextView oneSummaryTV1 = null;
		private TextView oneSummaryTV2 = null;
		private ImageView oneImageView = null;
		private LinearLayout flagLayout = null;
		private TextView oneFlagTV = null;
		private ImageView oneFlagIV = null;
	}
	
	
	
	/**
	 * Captures the article id, comment count and row position when the row is bound, because a
	 * recycled row gets a new listener with new values.
	 */
	private class CommentCountOnClickListener implements View.OnClickListener {
		private String articleId = null;
		private String commentCount = null;
		private int position = -1;
		
		public CommentCountOnClickListener(String articleId,
				String commentCount, int position) {
			super();
			this.articleId = articleId;
			this.commentCount = commentCount;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// For the WEIHAI city the click does nothing.
			if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.WEIHAI) {
				Intent intent = new Intent(context, VoiceInfoArticleCommentPullListActivity.class);
				intent.putExtra("articleId", articleId);
				intent.putExtra("commentCount", commentCount);
				intent.putExtra("position", position);
				// Because the activity is started through the fragment with request code 6, the
				// result is delivered to that fragment's onActivityResult.
				fragment.startActivityForResult(intent, 6);
			}
		}
	}

	/**
	 * A thumbnail's height is its width times 0.75.
	 */
	private final float WIDTH_TO_HEIGHT_RATIO = 3.0f/4.0f;

	private Context context = null;
	private Fragment fragment = null;
	private List<ArticleBasicVo> recommendList = null;
	private List<ArticleBasicVo> plainList = null;
	private View carouselView = null;
	private DisplayImageOptions options = null;
	
	private boolean new_style;
	
	/**
	 * Supplied by the caller and used only for grid cell widths. measureString and
	 * setItem1ImageViewHeight read the display width themselves into a local of the same name.
	 */
	int screenWidth;

	public VoiceInformationListAdapter(Context context,Fragment fragment, int screenWidth) {
		super();
		this.context = context;
		this.fragment = fragment;
		// Must run after context is assigned, because the loading placeholder drawable is resolved
		// through it.
		initDisplayImageOptions();
		this.screenWidth = screenWidth;
	}

	public void setToNewStyle(){
		new_style = true;
	}
	
	private void initDisplayImageOptions() {
		// Shows a loading placeholder, caches in memory and on disk, respects EXIF orientation,
		// and fades the image in over 300 ms.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(ResUtil.getResofR(context).getDrawable("com_loading_new_110"))
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	}


	public List<ArticleBasicVo> getRecommendList() {
		return recommendList;
	}

	public List<ArticleBasicVo> getPlainList() {
		return plainList;
	}

	public void setRecommendList(List<ArticleBasicVo> recommendList) {
		this.recommendList = recommendList;
	}

	public void setPlainList(List<ArticleBasicVo> plainList) {
		this.plainList = plainList;
	}

	/**
	 * If no list exists yet, the passed list object itself is adopted, so later appends add into
	 * that same object. Otherwise the passed list's items are added to the existing one.
	 */
	public void appendPlainList(List<ArticleBasicVo> list) {
		if(plainList == null) {
			plainList = list;
		} else {
			plainList.addAll(list);
		}
	}

	public View getCarouselView() {
		return carouselView;
	}

	public void setCarouselView(View carouselView) {
		this.carouselView = carouselView;
	}

	@Override
	public int getCount() {
		// Starts at 1 for the carousel row. For example, 2 recommended and 5 plain articles give
		// 8.
		int count = 1;
		if(recommendList != null) {
			count += recommendList.size();
		}
		
		if(plainList != null) {
			count += plainList.size();
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		ArticleBasicVo relust = null;
		// Position 0 yields null. With 2 recommended articles, position 1 maps to
		// recommendList[0], position 2 to recommendList[1], and position 3 to plainList[0].
		if(position != 0) {
			if(recommendList != null) {
				if(position <= recommendList.size()) {
					relust = recommendList.get(position-1);
				} else {
					if(plainList != null) {
						relust = plainList.get(position-recommendList.size()-1);
					}
				}
			} else {
				if(plainList != null) {
					relust = plainList.get(position-1);
				}
			}
		} 
		
		return relust;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Estimates how many summary characters fit on one line. It takes the display width, subtracts
	 * the content layout's side margins and, when a thumbnail is shown, the thumbnail's layout
	 * width. It divides the result by the measured width of one CJK glyph at the given sp size and
	 * subtracts one. For example, 1080 − 30 − 30 − 280 = 740, and 740 / 42 = 17.6, so 17 − 1 = 16.
	 * The thumbnail width read here is the one set by setItem1ImageViewHeight.
	 */
	private int measureString(View contentView, ViewHolder holder, float fontSizeSp, boolean containImg){
		LinearLayout layoutContent = (LinearLayout)contentView.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)layoutContent.getLayoutParams();
		
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics  dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		// 取屏幕宽度
		int screenWidth = dm.widthPixels;
		
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)holder.oneImageView.getLayoutParams();
		int childWidth = lp2.width;
		if(!containImg){
			childWidth = 0;
		}
		int parentWidth = screenWidth - lp1.leftMargin - lp1.rightMargin - childWidth;

		Paint p = new Paint();//Paint其实是一些样式和颜色信息
		DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
		float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSizeSp, dm2 );//"2"指字体单位为sp（）
		p.setTextSize(fontSize);//根据Paint属性及字符长度，计算出需要显示所占的宽度，
		float charWidth= p.measureText("帼");
		int count = (int)(parentWidth/charWidth)-1;
		return count;
	}

	/**
	 * Makes the thumbnail 27% of the content width and 3/4 of that tall, rounding with +0.5. For
	 * example, a content width of 1020 gives 275.4 + 0.5, which is 275, and a height of 206.25 +
	 * 0.5, which is 206.
	 */
	private void setItem1ImageViewHeight(ImageView imageView, View contentView) {
		LinearLayout layoutContent = (LinearLayout)contentView.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layoutContent.getLayoutParams();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics  dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		// 取屏幕宽度
		int screenWidth = dm.widthPixels;
		LinearLayout.LayoutParams imageLp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		imageLp.width = (int)((screenWidth - lp.leftMargin - lp.rightMargin)*0.27+0.5);
		imageLp.height = (int)(imageLp.width*WIDTH_TO_HEIGHT_RATIO+0.5);
		imageView.setLayoutParams(imageLp);
	}
	
	/**
	 * The first count characters go into the first text view and the remainder into the second.
	 * With count 16 and a 20-character summary, that is 16 and 4. A null summary clears both
	 * views, so recycled rows show no stale text.
	 */
	private void makeSummaryTextView(ViewHolder holder, String summary, View contentView, boolean containImg){
		if(summary!=null){
			int count = measureString(contentView, holder, 14f, containImg);
			if(count>=summary.length()){
				holder.oneSummaryTV1.setText(summary);
				holder.oneSummaryTV2.setText("");
			}else{
				String s1 = summary.substring(0, count);
				String s2 = summary.substring(count);
				holder.oneSummaryTV1.setText(s1);
				holder.oneSummaryTV2.setText(s2);
			}
		}else{
			holder.oneSummaryTV1.setText("");
			holder.oneSummaryTV2.setText("");
		}
	}
	
	/**
	 * Sizes the thumbnail before any data is bound, so measureString later reads the computed
	 * pixel width.
	 */
	private void setViewInViewHolderWithType1(final ViewHolder holder, View convertView) {
		holder.oneImageView = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("one_imageView"));
		setItem1ImageViewHeight(holder.oneImageView, convertView);
		
		holder.oneTitleTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
		
		holder.oneSummaryTV1 = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("summary_tv1"));
		holder.oneSummaryTV2 = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("summary_tv2"));
		
		holder.flagLayout = (LinearLayout)convertView.findViewById(ResUtil.getResofR(context).getId("flag_layout"));
		holder.oneFlagTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("flag_tv"));
		holder.oneFlagIV = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("flag_iv"));
	}
	
	/**
	 * The flag text view is shared with the coloured tag labels, so size, colour and background
	 * are reset here for recycled rows. A null count hides the icon and text and removes the click
	 * listener.
	 */
	private void makeCommentCountTextView(ArticleBasicVo vo, ViewHolder holder, int position){
		String commentCount = vo.getCommentCount();
		if (commentCount != null) {
			holder.oneFlagIV.setVisibility(View.VISIBLE);
			holder.oneFlagTV.setVisibility(View.VISIBLE);
			holder.oneFlagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			holder.oneFlagTV.setText(commentCount);
			holder.oneFlagTV.setTextColor(Color.parseColor("#999999"));
			holder.oneFlagTV.setBackgroundResource(0);
			holder.flagLayout.setOnClickListener(new CommentCountOnClickListener(vo.getId(), vo.getCommentCount(), position));
		} else {
			holder.oneFlagIV.setVisibility(View.GONE);
			holder.oneFlagTV.setVisibility(View.GONE);
			holder.flagLayout.setOnClickListener(null);
		}
	}
	
	/**
	 * imgUrl may hold several comma-separated URLs, and only the first becomes the thumbnail. An
	 * empty first entry or a null imgUrl hides the image and sets containImg to false, which
	 * widens the summary line measured later.
	 */
	private void setViewHolderDataWithType1(ViewHolder holder, ArticleBasicVo vo, View contentView, int position) {
		Log.i("HciCloudOcrHelper", "position: " + position + ", url = " + vo.getImgUrl());
		boolean containImg = true;
		if(vo.getImgUrl() != null) {  
			String[] urlArr = vo.getImgUrl().split(",");
			if(urlArr[0].isEmpty()) {
				holder.oneImageView.setVisibility(View.GONE);
				containImg = false;
			} else {
				ImageLoader.getInstance().displayImage(urlArr[0], holder.oneImageView, options, null);
				holder.oneImageView.setVisibility(View.VISIBLE);
			}
			
		} else {
			holder.oneImageView.setVisibility(View.GONE);
			containImg = false;
		}
		
		holder.oneTitleTV.setText(vo.getName());
		
		String summary = vo.getSummary();
		
		// Without a business type, the row shows a grey summary split by width plus the comment
		// count.
		String bussinessType = vo.getBusinesstype();
		if(bussinessType == null){
			holder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
			holder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
			makeSummaryTextView(holder, summary, contentView, containImg);
			makeCommentCountTextView(vo, holder, position);
		}else{
			// The first comma field is the tag. Tag "1" means a labelled row whose label style
			// comes from the second field.
			String[] ss = bussinessType.split(",");
			String tag = ss[0];
			boolean isTopic = false;
			if("1".equals(tag)){
				// Clears any click listener and icon left from a recycled row. INVISIBLE keeps the
				// label's space when no second field exists.
				holder.flagLayout.setOnClickListener(null);
				holder.oneFlagIV.setVisibility(View.GONE);
				holder.oneFlagTV.setVisibility(View.INVISIBLE);
				if(ss.length>=2){
					holder.oneFlagTV.setVisibility(View.VISIBLE);
					holder.oneFlagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
					holder.oneFlagTV.setText(ss[1]);
					
					// Used only in the fallback branch below, which draws an orange rounded
					// background with white text.
					GradientDrawable gdDefault = new GradientDrawable();
					if(FLAG_ACTIVITY.equals(ss[1])){
						holder.oneFlagTV.setTextColor(context.getResources().getColor(ResUtil.getResofR(context).getColor("activity_color")));
						holder.oneFlagTV.setBackgroundResource(ResUtil.getResofR(context).getDrawable("border_corner_line_activity_round"));
					} else if(FLAG_PROMOTION.equals(ss[1])) {
						holder.oneFlagTV.setTextColor(context.getResources().getColor(ResUtil.getResofR(context).getColor("promotion_color")));
						holder.oneFlagTV.setBackgroundResource(ResUtil.getResofR(context).getDrawable("border_corner_line_promotion_round"));
					} else if(FLAG_HOT.equals(ss[1])) {
						// For this label the flag area shows the comment count instead, and the
						// label text is overwritten or hidden depending on whether a count exists.
						makeCommentCountTextView(vo, holder, position);
					} else if(FLAG_TOPIC.equals(ss[1])) {
						isTopic = true;
						holder.oneFlagTV.setTextColor(context.getResources().getColor(ResUtil.getResofR(context).getColor("topic_color")));
						holder.oneFlagTV.setBackgroundResource(ResUtil.getResofR(context).getDrawable("border_corner_line_topic_round"));
					} else{
						gdDefault.setColor(Color.parseColor("#FF8533"));
						gdDefault.setCornerRadius(5);
						holder.oneFlagTV.setTextColor(Color.WHITE);
						holder.oneFlagTV.setBackgroundDrawable(gdDefault);
					}
				}
				// A topic summary is split on "&" into two differently coloured parts, with no
				// width-based split. For "a&b&c" the views show "a" and "b", and "c" is not shown.
				if(isTopic){
					holder.oneSummaryTV1.setTextColor(Color.parseColor("#e36141"));
					holder.oneSummaryTV2.setTextColor(Color.parseColor("#33c7c3"));
					holder.oneSummaryTV1.setText("");
					holder.oneSummaryTV2.setText("");
					String[] topics = summary == null ? null : summary.split("&");
					if(topics!=null){
						if(topics.length>=2){
							holder.oneSummaryTV1.setText(topics[0]);
							holder.oneSummaryTV2.setText(topics[1]);
						}else if(topics.length>=1){
							holder.oneSummaryTV1.setText(topics[0]);
						}
					}
				}else{
					holder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
					holder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
					makeSummaryTextView(holder, summary, contentView, containImg);
				}
			}else{
				holder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
				holder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
				makeSummaryTextView(holder, summary, contentView, containImg);
				makeCommentCountTextView(vo, holder, position);
			}
		}
		
	}
	
	private void setViewInViewHolderWithType2(ViewHolder holder, View convertView) {
		// The grid is made non-clickable, unpressed and disabled.
		holder.glPictures = (ExtendPhotoGridView) convertView.findViewById(ResUtil.getResofR(context).getId("glPictures"));
		holder.glPictures.setClickable(false);
		holder.glPictures.setPressed(false);
		holder.glPictures.setEnabled(false);
		
		holder.titleTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
	}
	
	private void setViewHolderDataWithType2(ViewHolder holder, ArticleBasicVo vo) {
		holder.titleTV.setText(vo.getName());
		
		if(vo.getImgUrl() != null) {  
			// Every URL becomes a grid cell, and a new gallery adapter is built on each bind. Cell
			// width is screenWidth minus UIUtil.dip2px(context, 45), divided by 3. If that call
			// returns 135 on a 1080-pixel screen, each cell is 315.
			String[] urlArr = vo.getImgUrl().split(",");
			
			NGalleryListAdapter gpyAdapter = new NGalleryListAdapter(context, urlArr);
			gpyAdapter.setItemWidth((screenWidth - UIUtil.dip2px(this.context, 45)) / 3);
			holder.glPictures.setAdapter(gpyAdapter);
			holder.glPictures.setOnTouchBlankPositionListener(null);
			holder.glPictures.setVisibility(View.VISIBLE);
		} else {
			holder.glPictures.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A recycled view is reused as is only when its holder is type 1. Otherwise the existing
	 * holder object is retyped and pointed at a newly inflated type-1 layout.
	 */
	private View popupItem1View(View convertView, ArticleBasicVo vo, int position) {
		View relust = null;
		if(convertView == null) {
			ViewHolder holder = new ViewHolder();
			holder.viewType = VIEW_TYPE_1;
			relust = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("voice_information_list_item2"), null);
			setViewInViewHolderWithType1(holder, relust);
			setViewHolderDataWithType1(holder, vo, relust, position);
			
			relust.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder)convertView.getTag();
			if(holder.viewType == VIEW_TYPE_1) {
				setViewHolderDataWithType1(holder, vo, convertView, position);
				relust = convertView;
			} else {
				holder.viewType = VIEW_TYPE_1;
				relust = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("voice_information_list_item2"), null);
				setViewInViewHolderWithType1(holder, relust);
				setViewHolderDataWithType1(holder, vo, relust, position);
			}
		}
		
		return relust;
	}
	
	/**
	 * Mirrors popupItem1View for the grid layout.
	 */
	private View popupItem2View(View convertView, ArticleBasicVo vo) {
		View relust = null;
		if(convertView == null) {
			ViewHolder holder = new ViewHolder();
			holder.viewType = VIEW_TYPE_2;
			relust = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("voice_information_list_item3"), null);
			setViewInViewHolderWithType2(holder, relust);
			setViewHolderDataWithType2(holder, vo);
			
			relust.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder)convertView.getTag();
			if(holder.viewType == VIEW_TYPE_2) {
				setViewHolderDataWithType2(holder, vo);
				relust = convertView;
			} else {
				holder.viewType = VIEW_TYPE_2;
				relust = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("voice_information_list_item3"), null);
				setViewInViewHolderWithType2(holder, relust);
				setViewHolderDataWithType2(holder, vo);
			}
		}
		
		return relust;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View relust = null;
		// The carousel view is returned for position 0 whatever convertView holds.
		if(position == 0) {
			relust = carouselView;
		} else {
			ArticleBasicVo vo = (ArticleBasicVo) getItem(position);
			
			int viewType = getItemViewType(position);
			
			if(viewType == VIEW_TYPE_1) {
				relust = popupItem1View(convertView, vo, position);
			} else {
				relust = popupItem2View(convertView, vo);
			}
		}
		
		return relust;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		int relust = VIEW_TYPE_1;
		if(position == 0) {
			relust = VIEW_TYPE_0;
		} else if(recommendList == null || position > recommendList.size()) {
			// 推荐列表中的条目始终为VIEW_TYPE_1，其余按普通列表条目的业务类型区分
			int absPosition = position - 1;
			if(recommendList != null) {
				absPosition = (position - recommendList.size() - 1);
			}
			
			ArticleBasicVo vo = plainList.get(absPosition);
			String bussinessType = vo.getBusinesstype();
			if(bussinessType != null) {
				if(bussinessType.indexOf("3") >= 0) {
					relust = VIEW_TYPE_2;
				} else if(bussinessType.indexOf("0") >= 0) {
					
				}
			}
			
		}
		
		return relust;
	}
}
