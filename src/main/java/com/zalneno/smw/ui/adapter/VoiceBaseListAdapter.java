/*
 * Shows a list of articles built from two lists, with recommended items first and plain items
 * after them, and builds one of two row layouts for each item. The layout is chosen from the first
 * comma field of the business type: "3" gives a photo-grid row and anything else gives a row with
 * one image, a title and a summary. Rows reuse their views through a ViewHolder stored as the
 * convertView tag, and a new layout is inflated when a recycled row has the other type.
 * Single-image rows split the summary across two text views by measuring how many characters fit
 * on one line. They also show either a coloured tag label or a clickable comment count, and the
 * count opens the comment list for a result in the fragment.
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
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class VoiceBaseListAdapter extends BaseAdapter {
	/**
	 * Labels compared with the second comma field of a business type whose first field is "1".
	 * Each label picks the tag colours and background, and the topic label also switches the
	 * summary into title/body mode.
	 */
	private static final String FLAG_TOPIC = "话题";
	private static final String FLAG_ACTIVITY = "活动";
	private static final String FLAG_PROMOTION = "服务";
	private static final String FLAG_HOT = "热门";
	
	/**
	 * Values stored in ViewHolder.viewType and returned by getItemViewType: type 1 is the
	 * single-image row and type 2 is the photo-grid row.
	 */
	private static final int VIEW_TYPE_0 = 0;
    private static final int VIEW_TYPE_1 = 1;
    private static final int VIEW_TYPE_2 = 2;
    /**
     * Pixel width supplied by the caller and used only to size photo-grid cells; measureString and
     * setItem1ImageViewHeight read the display metrics themselves.
     */
    int  screenWidth;//屏幕宽度
    
    
    /**
     * Thumbnail height factor: height = width * 0.75.
     */
    private final float WIDTH_TO_HEIGHT_RATIO = 0.75f;
	
	private Context context = null;
	
	private boolean new_style;
	
	private Fragment fragment = null;
	
	private List<ArticleBasicVo> recommendList = null;
	
	private List<ArticleBasicVo> plainList = null;
	
	private View carouselView = null;
	
	
	/**
	 * Built once in the constructor and passed to every ImageLoader call for row thumbnails.
	 */
	private DisplayImageOptions options = null;
	
	/**
	 * context must be assigned before initDisplayImageOptions, which resolves the loading drawable
	 * through it.
	 */
	public VoiceBaseListAdapter(Context context, Fragment fragment,int screenWidth) {
		this.context = context;
		this.fragment = fragment;
		initDisplayImageOptions();
		this.screenWidth=screenWidth;
	}
	
	public void setToNewStyle(){
		new_style = true;
	}
	
	/**
	 * 初始化显示图片选项
	 */
	private void initDisplayImageOptions() {
		// Images are cached in memory and on disk, follow EXIF orientation, fade in over 300 ms
		// and show the "com_loading_new_110" drawable while loading.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResUtil.getResofR(context).getDrawable("com_loading_new_110"))
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * Returns the list the adapter holds, not a copy.
	 */
	public List<ArticleBasicVo> getRecommendList() {
		return recommendList;
	}

	public List<ArticleBasicVo> getPlainList() {
		return plainList;
	}

	/**
	 * The given list reference is stored as is, not copied.
	 */
	public void setRecommendList(List<ArticleBasicVo> dataList) {
		this.recommendList = dataList;
	}
	
	public void setPlainList(List<ArticleBasicVo> topicList) {
		this.plainList = topicList;
	}
	
	/**
	 * On the first call the passed list itself becomes plainList, so later appends add into that
	 * same caller-owned list.
	 */
	public void appendPlainList(List<ArticleBasicVo> topicList) {
		if(this.plainList == null){
			this.plainList = topicList;
		}else{
			this.plainList.addAll(topicList);
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so 3 recommended and 10 plain items give 13 rows.
		int count = 0;
		if (recommendList != null) {
			count += recommendList.size();
		}
		
		if(plainList != null){
			count += plainList.size(); 
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Maps a flat position onto the two lists, recommended first. With 3 recommended items,
		// position 2 is recommendList[2] and position 5 is plainList[2]. Returns null when the
		// list it needs is null.
		ArticleBasicVo vo = null;
		if (recommendList != null) {
			if (position < recommendList.size()) {
				vo = recommendList.get(position);
			} else { 
				if (plainList != null) {
					vo = plainList.get(position - recommendList.size());
				}
			}
		} else {
			if (plainList != null) {
				vo = plainList.get(position);
			}
		}
		return vo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Estimates how many characters fit on one summary line. Available width is the display width
	 * minus the content layout's right margin, minus the thumbnail width when an image is shown,
	 * divided by the pixel width of one full-width character. For example, 1080 - 30 - 281 = 769
	 * px with a 42 px glyph gives 18 characters. Reads the thumbnail's layout width, so
	 * setItem1ImageViewHeight must already have run on this holder.
	 */
	private int measureString(View parentLayout, ViewHolder viewHolder, float textSizeFloat, boolean containImg){
		LinearLayout linearLayout = (LinearLayout)parentLayout.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams(); //取内容布局当前的布局参数

		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) viewHolder.oneImageView.getLayoutParams();
		int imgViewWidth = params1.width;
		if(!containImg){
			imgViewWidth = 0;
		}
		int width = metric.widthPixels - linearParams.rightMargin - imgViewWidth;// 控件宽度
		
		Paint p = new Paint();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Converts the sp size to pixels with the device's scaled density, so the measurement
		// matches text drawn at that sp size.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeFloat, dm);
		p.setTextSize(textSize);
		float dim = p.measureText("帼");
		// The cast truncates, so a partly fitting character is not counted.
		int limit =  (int) (width / dim);
		
		return limit;
	}
	
	/**
	 * Makes the thumbnail 27% of the display width less the content layout's left and right
	 * margins, with height 0.75 of that width, both rounded. For example, 1080 - 20 - 20 = 1040,
	 * and 1040 * 0.27 + 0.5 = 281.3 gives 281 px wide; 281 * 0.75 + 0.5 = 211.25 gives 211 px
	 * high.
	 */
	private void setItem1ImageViewHeight(ImageView imgView, View parentLayout){
		LinearLayout linearLayout = (LinearLayout)parentLayout.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams(); //取内容布局当前的布局参数

		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
		int width = (int) ((metric.widthPixels - linearParams.leftMargin - linearParams.rightMargin ) * 0.27 + 0.5); //左右都存在边距
		params.width = width;
		
		int height = (int) (params.width * WIDTH_TO_HEIGHT_RATIO  + 0.5); // 加0.5实现四舍五入
		params.height = height;
		
		// Setting the params back is what applies the new size to the view.
		imgView.setLayoutParams(params);
	}
	
	
	/**
	 * Text that fits in `limit` characters goes wholly into the first view and the second is
	 * cleared. Otherwise the first `limit` characters fill line one and the rest goes to line two.
	 * A null summary blanks both views, so a recycled row shows no stale text.
	 */
	private void makeSummaryTextView(ViewHolder viewHolder, String textValue, View parentLayout, boolean containImg) {
		if (textValue != null) {
			// 计算单行显示字数
			int limit = measureString(parentLayout, viewHolder, 14f, containImg);
			
			if (limit >= textValue.length()) { 
				viewHolder.oneSummaryTV1.setText(textValue);
				viewHolder.oneSummaryTV2.setText("");
			} else {
				
				String firstLine = textValue.substring(0, limit);
				String secondLine = textValue.substring(limit);
				viewHolder.oneSummaryTV1.setText(firstLine);
				viewHolder.oneSummaryTV2.setText(secondLine);
			}
		} else {
			viewHolder.oneSummaryTV1.setText("");
			viewHolder.oneSummaryTV2.setText("");
		}
	}
	
	/**
	 * Runs once per inflation and caches the row's views on the holder. The thumbnail is sized
	 * here, before any data binding reads its width.
	 */
	private void setViewInViewHolderWithType1(ViewHolder viewHolder, View convertView) {
		viewHolder.oneImageView = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("one_imageView"));
		setItem1ImageViewHeight(viewHolder.oneImageView, convertView);
		viewHolder.oneTitleTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
		viewHolder.publishTv = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("publish_time_tv"));
		viewHolder.oneSummaryTV1 = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("summary_tv1"));
		viewHolder.oneSummaryTV2 = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("summary_tv2"));
		viewHolder.flagLayout = (LinearLayout) convertView.findViewById(ResUtil.getResofR(context).getId("flag_layout"));
		viewHolder.oneFlagTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("flag_tv"));
		viewHolder.oneFlagIV = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("flag_iv"));
	}
	
	/**
	 * Shows the count as a 14sp grey label and makes the flag area open the comment list. A null
	 * count hides the icon and text and removes the click listener, so a recycled row does not
	 * keep the previous article's handler.
	 */
	private void makeCommentCountTextView(ArticleBasicVo vo, ViewHolder viewHolder, int position) {
		String cmtCountContent = vo.getCommentCount();
		if (cmtCountContent != null) { // 显示评论数量
			viewHolder.oneFlagIV.setVisibility(View.VISIBLE);
			viewHolder.oneFlagTV.setVisibility(View.VISIBLE);
			viewHolder.oneFlagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			viewHolder.oneFlagTV.setText(cmtCountContent);
			viewHolder.oneFlagTV.setTextColor(Color.parseColor("#999999"));
			// Clears any tag background a recycled row may still carry.
			viewHolder.oneFlagTV.setBackgroundResource(0);
			viewHolder.flagLayout.setOnClickListener(new CommentCountOnClickListener(vo.getId(), vo.getCommentCount(), position));
		} else { // 隐藏评论数
			viewHolder.oneFlagIV.setVisibility(View.GONE);
			viewHolder.oneFlagTV.setVisibility(View.GONE);
			viewHolder.flagLayout.setOnClickListener(null);
		}
	}
	
	/**
	 * Binds one article: the thumbnail, the title, the formatted publish date, and then a business
	 * tag label or the comment count. containImg records whether the thumbnail is shown, so the
	 * summary split can use the wider text area when it is hidden.
	 */
	private void setViewHolderDataWithType1(final ViewHolder viewHolder, ArticleBasicVo vo, View parentLayout, int position) {
		
		boolean containImg = true;
		Log.i("HciCloudOcrHelper", "position: " + position+", url = "+vo.getImgUrl());
		if (vo.getImgUrl() != null) {
			// Only the first comma-separated URL is shown. An empty first entry, as in ",b.jpg",
			// hides the thumbnail.
			String[] trueImgUrls = (vo.getImgUrl()).split(",");
			if (trueImgUrls[0].isEmpty()) {
				viewHolder.oneImageView.setVisibility(View.GONE);
				containImg = false;
			} else {
				ImageLoader.getInstance().displayImage(trueImgUrls[0], viewHolder.oneImageView, options, null);
				viewHolder.oneImageView.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.oneImageView.setVisibility(View.GONE);
			containImg = false;
		}

		viewHolder.oneTitleTV.setText(vo.getName());
		String publishTime;
		
		// Any failure while formatting the date leaves the time label empty instead of breaking
		// the row.
		try {
			publishTime = DateUtil.formatDateInList(vo.getPublishdate());
			viewHolder.publishTv.setText(publishTime);
		} catch (Exception e) {
			viewHolder.publishTv.setText("");
			e.printStackTrace();
		}
		
		String txtValue = vo.getSummary();

		String businesstype = vo.getBusinesstype();
		if (businesstype != null) {
			// The first field is the kind and the optional second field is the label text.
			String[] businessTypeAry = businesstype.split(",");
			if("1".equals(businessTypeAry[0])){ // 1表示为标签
				viewHolder.flagLayout.setOnClickListener(null);
				viewHolder.oneFlagIV.setVisibility(View.GONE);
				// Set only for the topic label; it chooses title/body summary display over the
				// measured two-line split.
				boolean topicFlag=false;
				// If the type is "1" but has no label field, the label keeps its space but stays
				// hidden (INVISIBLE, not GONE).
				viewHolder.oneFlagTV.setVisibility(View.INVISIBLE);
				if (businessTypeAry.length >= 2) {
					viewHolder.oneFlagTV.setVisibility(View.VISIBLE);
					viewHolder.oneFlagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
					viewHolder.oneFlagTV.setText(businessTypeAry[1]);
					GradientDrawable myGrad = new GradientDrawable();
					if(FLAG_ACTIVITY.equals(businessTypeAry[1])){//活动
						viewHolder.oneFlagTV.setTextColor(context.getResources().getColor(ResUtil.getResofR(context).getColor("activity_color")));
						viewHolder.oneFlagTV.setBackgroundResource(ResUtil.getResofR(context).getDrawable("border_corner_line_activity_round"));
					}else if(FLAG_PROMOTION.equals(businessTypeAry[1])){// 服务活动
						viewHolder.oneFlagTV.setTextColor(context.getResources().getColor(ResUtil.getResofR(context).getColor("promotion_color")));
						viewHolder.oneFlagTV.setBackgroundResource(ResUtil.getResofR(context).getDrawable("border_corner_line_promotion_round"));
					}else if(FLAG_HOT.equals(businessTypeAry[1])){ // 热门文章
						// For the hot label, the comment count display replaces the label.
						makeCommentCountTextView(vo, viewHolder, position);
					}else if(FLAG_TOPIC.equals(businessTypeAry[1])){
						viewHolder.oneFlagTV.setTextColor(context.getResources().getColor(ResUtil.getResofR(context).getColor("topic_color")));
						viewHolder.oneFlagTV.setBackgroundResource(ResUtil.getResofR(context).getDrawable("border_corner_line_topic_round"));
						topicFlag=true;
					}else{ // 其它标签使用橙色圆角背景
						// Any other label gets white text on an orange rounded background built in
						// code; the corner radius of 5 is in pixels.
						myGrad.setColor(Color.parseColor("#FF8533"));
				        myGrad.setCornerRadius(5);		        
				        viewHolder.oneFlagTV.setTextColor(Color.WHITE);
				        viewHolder.oneFlagTV.setBackgroundDrawable(myGrad);
					}
				}
				
				// Topic summaries are stored as "title&body": "A&B" shows A in the first view and
				// B in the second. Without "&" the whole summary goes into the first view, and any
				// text after a second "&" is dropped.
				if(topicFlag){
					viewHolder.oneSummaryTV1.setTextColor(Color.parseColor("#e36141"));//帖子的标题字体颜色
					viewHolder.oneSummaryTV2.setTextColor(Color.parseColor("#33c7c3"));//帖子的正文字体颜色
					// Cleared first so a recycled row keeps no older text when the summary is null
					// or has no body.
					viewHolder.oneSummaryTV1.setText("");
					viewHolder.oneSummaryTV2.setText("");
					if(txtValue!=null){
						String[] titleAndContent= txtValue.split("&");
						if(titleAndContent!=null){
							if(titleAndContent.length>=2){//帖子标题和正文都有
								viewHolder.oneSummaryTV1.setText(titleAndContent[0]);
								viewHolder.oneSummaryTV2.setText(titleAndContent[1]);
							}else if(titleAndContent.length>=1){//仅有一个帖子标题
								viewHolder.oneSummaryTV1.setText(titleAndContent[0]);
							}
						}
					}
				}else{
					viewHolder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
					viewHolder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
					makeSummaryTextView(viewHolder, txtValue, parentLayout, containImg); // 标签情况下的的普通文章的摘要
				}
			}else{ // 其它业务类型按普通文章处理
				viewHolder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
				viewHolder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
				makeSummaryTextView(viewHolder, txtValue, parentLayout, containImg);
				makeCommentCountTextView(vo, viewHolder, position);
			}
		} else {
			viewHolder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
			viewHolder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
			makeSummaryTextView(viewHolder, txtValue, parentLayout, containImg); // 未设置业务类型的普通文章的摘要
			makeCommentCountTextView(vo, viewHolder, position);
		}
		
	}
	
	/**
	 * The grid is set non-clickable, unpressed and disabled, so it does not act on taps itself.
	 */
	private void setViewInViewHolderWithType2(ViewHolder viewHolder, View convertView) {
		viewHolder.glPictures = (ExtendPhotoGridView)convertView.findViewById(ResUtil.getResofR(context).getId("glPictures"));
		viewHolder.glPictures.setClickable(false);
		viewHolder.glPictures.setPressed(false);
		viewHolder.glPictures.setEnabled(false);
		viewHolder.titleTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
	}
	
	/**
	 * Creates a new NGalleryListAdapter on each bind from all comma-separated URLs. Each cell is a
	 * third of screenWidth less 45dp, e.g. (1080 - 135) / 3 = 315 px at 3x density. With no URL
	 * the grid is hidden.
	 */
	private void setViewHolderDataWithType2(ViewHolder viewHolder, ArticleBasicVo vo) {
		viewHolder.titleTV.setText(vo.getName());

		if (vo.getImgUrl() != null) {
			String[] trueImgUrls = (vo.getImgUrl()).split(",");
			NGalleryListAdapter adapter = new NGalleryListAdapter(context, trueImgUrls);
			adapter.setItemWidth((screenWidth-UIUtil.dip2px(context, 45f))/3);
			viewHolder.glPictures.setAdapter(adapter);
			viewHolder.glPictures.setOnTouchBlankPositionListener(null);
			viewHolder.glPictures.setVisibility(View.VISIBLE);
		} else {
			viewHolder.glPictures.setVisibility(View.GONE);
		}

	}
	
	/**
	 * A recycled row is reused only when its holder is type 1. A recycled type-2 row is replaced
	 * by a freshly inflated layout; the holder object is kept but all its view fields are refilled
	 * and it is tagged again.
	 */
	private View popupItem1View(View convertView, ArticleBasicVo vo, int position) {	
		
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.viewType = VIEW_TYPE_1;
			
			convertView =  LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("notice_information_list_item2"), null);
			setViewInViewHolderWithType1(viewHolder, convertView);
			setViewHolderDataWithType1(viewHolder, vo, convertView, position);
			
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			
			if (viewHolder.viewType == VIEW_TYPE_1) {
				setViewHolderDataWithType1(viewHolder, vo, convertView, position);
			} else {
				viewHolder.viewType = VIEW_TYPE_1;
				convertView =  LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("notice_information_list_item2"), null);
				setViewInViewHolderWithType1(viewHolder, convertView);
				setViewHolderDataWithType1(viewHolder, vo, convertView, position);
				convertView.setTag(viewHolder);
			}
		}
		return convertView;
	}
	
	/**
	 * Same recycling rule as popupItem1View, applied to the photo-grid layout.
	 */
	private View popupItem2View(View convertView, ArticleBasicVo vo) {
	   	if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.viewType = VIEW_TYPE_2;
			convertView =  LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("voice_information_list_item3"), null);
			
			setViewInViewHolderWithType2(viewHolder, convertView);
			setViewHolderDataWithType2(viewHolder, vo);
			
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			
			if (viewHolder.viewType == VIEW_TYPE_2) {
				setViewHolderDataWithType2(viewHolder, vo);
			} else {
				viewHolder.viewType = VIEW_TYPE_2;
				convertView =  LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("voice_information_list_item3"), null);
				setViewInViewHolderWithType2(viewHolder, convertView);
				setViewHolderDataWithType2(viewHolder, vo);
				convertView.setTag(viewHolder);
			}
		}
	   	return convertView;	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout depends on the first comma field of the business type: "3" gives the photo
		// grid, and anything else, including a null type, gives the single-image row.
		ArticleBasicVo vo = (ArticleBasicVo) getItem(position);
		int viewType = VIEW_TYPE_1;
		
		String businesstype = vo.getBusinesstype();
		if (businesstype != null) {
			String[] businessTypeAry = businesstype.split(",");
			if ("3".equals(businessTypeAry[0])) {
				viewType = VIEW_TYPE_2;
			}
		}
		
		if (viewType == VIEW_TYPE_1) {
			return popupItem1View(convertView, vo, position);
		} else {
			return popupItem2View(convertView, vo);
		}
	}
	
	/**
	 * Caches the views of one inflated row. viewType is -1 until set and tells the popup methods
	 * whether a recycled row matches the layout they need; only the fields for the row's own
	 * layout are filled.
	 */
	private static final class ViewHolder {
		private int viewType = -1;
		
		private TextView titleTV = null;
		private ExtendPhotoGridView glPictures = null;
		
		private TextView oneTitleTV = null;
		private TextView oneSummaryTV1 = null;
		private TextView oneSummaryTV2 = null;
		private ImageView oneImageView = null;
		private LinearLayout flagLayout = null;
		private TextView oneFlagTV = null;
		private ImageView oneFlagIV = null;
		private TextView publishTv = null;
	}
	
	/**
	 * Positions in the recommended range report type 1. For plain items the type is 2 whenever the
	 * business type string contains "3" anywhere, and 1 otherwise, since the "0" branch assigns
	 * the same value.
	 */
	@Override
	public int getItemViewType(int position) {
		int itemType =  VIEW_TYPE_1;
		if (recommendList != null && position <= recommendList.size()) {
			
		} else {
			// Turns the position into a plainList index by subtracting the recommended count, as
			// getItem does.
			int tmp_posi = position;
			if (recommendList != null) {
				tmp_posi = position - recommendList.size();
			}
			ArticleBasicVo vo = plainList.get(tmp_posi);
			String businesstype = vo.getBusinesstype();
			if (businesstype != null) {
				if (businesstype.indexOf("3") >= 0) {
					itemType = VIEW_TYPE_2;
				} else if (businesstype.indexOf("0") >= 0) {
					itemType =  VIEW_TYPE_1;
				}
			}
		}
		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		// Android requires every value from getItemViewType to be below this count; 3 covers the
		// values 0 to 2.
		return 3;
	}
	
	/** 
     * 评论数标签点击事件
     *
     */
    private class CommentCountOnClickListener implements View.OnClickListener {
    	
    	/**
    	 * Captured at bind time, so a click uses the article shown when the listener was set.
    	 */
    	private String articleId = null;
    	private String commentCount = null;
    	private int position = -1;
    	
    	public CommentCountOnClickListener(String articleId, String commentCount, int position) {
    		this.articleId = articleId;
    		this.commentCount = commentCount;
    		this.position = position;
    	}

		@Override
		public void onClick(View v) {
			// When the configured city is WEIHAI the click does nothing.
			if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.WEIHAI) { // 威海不跳转评论列表
				Intent commentList =new Intent(context, VoiceInfoArticleCommentPullListActivity.class);
            

				// The comment screen receives the article id, the count and the list position as
				// extras.
				commentList.putExtra("articleId", articleId);
				commentList.putExtra("commentCount", commentCount);
				commentList.putExtra("position", position);
            
            // Started through the fragment with request code 6, so the result is delivered to the
            // fragment's onActivityResult.
            fragment.startActivityForResult(commentList, 6);
			}
		}
    	
    }
}
