/*
 * Backs a news-style list whose first row is an externally supplied carousel view, followed by the
 * recommended articles and then the plain articles, all taken from two separately set lists.
 * getCount, getItem and getItemViewType all use the same position mapping: 0 is the carousel, the
 * next rows come from the recommended list, and the rest come from the plain list. getView sends
 * each article row to one of two builders. The image-plus-summary builder shows a business-type
 * badge or comment count and splits the summary over two lines once the text view is measured. The
 * gallery builder shows the article's images in a grid.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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

public class VoiceInformationListAdapter_backup extends BaseAdapter{

	private Context context = null;
	private Fragment fragment = null;
	/**
	 * Positions 1 to recommendList.size() come from this list.
	 */
	private List<ArticleBasicVo> recommendList = null;
	/**
	 * Positions after the recommended block map here, offset by 1 plus recommendList.size().
	 */
	private List<ArticleBasicVo> plainList = null;
	/**
	 * Returned as-is for position 0, which has its own view type, so the list never recycles it
	 * into article rows.
	 */
	private View carouselView = null;
	private DisplayImageOptions options = null;
	/**
	 * Used only to size gallery cells in setViewHolderDataWithType2.
	 */
	int screenWidth;

	private static final int VIEW_TYPE_0 = 0;
	private static final int VIEW_TYPE_1 = 1;
	private static final int VIEW_TYPE_2 = 2;

	private static final String FLAG_HOT = "热门";
	private static final String FLAG_ACTIVITY = "活动";
	private static final String FLAG_PROMOTION = "服务";
	private static final String FLAG_TOPIC = "话题";

	public VoiceInformationListAdapter_backup(Context context, Fragment fragment,int screenWidth) {
		super();
		this.context = context;
		this.fragment = fragment;
		// Must run after context is assigned, because the loading placeholder drawable is looked
		// up through it.
		initDisplayImageOptions();
		this.screenWidth=screenWidth;
	}

	private void initDisplayImageOptions(){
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

	public void setRecommendList(List<ArticleBasicVo> list) {
		recommendList = list;
	}

	public void setPlainList(List<ArticleBasicVo> list) {
		plainList = list;
	}

	/**
	 * With no current list, the passed list object itself is adopted, so later appends add to that
	 * caller's list rather than to a copy.
	 */
	public void appendPlainList(List<ArticleBasicVo> list) {
		if (plainList == null) {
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
		// Starts at 1 for the carousel row, so an adapter with both lists null still reports one
		// row.
		int count = 1;
		if (recommendList != null) {
			count += recommendList.size();
		}
		if (plainList != null) {
			count += plainList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		ArticleBasicVo item = null;
		do {
			if (position == 0) {
				break;
			}
			if (recommendList != null) {
				if (position <= recommendList.size()) {
					item = recommendList.get(position - 1);
				} else {
					if (plainList != null) {
						item = plainList.get(position - recommendList.size() - 1);
					}
				}
			} else {
				if (plainList != null) {
					item = plainList.get(position - 1);
				}
			}
		} while (false);
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Binary search for the number of characters that fit into viewWidth
	private int splitStrings(TextView textView, int viewWidth, String strSubsted) {
		Paint pf = new Paint();
		pf.setTextSize(textView.getTextSize());
		int subStringWidth;
		int idx1 = 0;
		int idx2 = strSubsted.length();
		do {
			// A summary that already fits returns its full length, which setupText reads as
			// "nothing goes to the second line".
			if (pf.measureText(strSubsted) < viewWidth) {
				subStringWidth = strSubsted.length();
				break;
			}
			// Invariant: a prefix of idx1 characters is narrower than viewWidth and a prefix of
			// idx2 characters is not, so the loop ends with idx1 as the longest prefix that fits.
			// Example: for a 10-character string it tries 5, then 2 or 7, and so on.
			while (idx2 - idx1 > 1) {
				subStringWidth = (idx1 + idx2) / 2;
				float width = pf.measureText(strSubsted, 0, subStringWidth);
				if (width < viewWidth) {
					idx1 = subStringWidth;
				} else {
					idx2 = subStringWidth;
				}
			}
			subStringWidth = idx1;

			Log.i("Picker", "width = " + viewWidth);
		} while (false);
		return subStringWidth;
	}

	/**
	 * Estimates how many characters fit by dividing a computed width by the width of one wide CJK
	 * glyph at the given sp size, minus one. If the early break is taken, layoutWidth stays 0 and
	 * the result is -1.
	 */
	private int measureString(View convertView, ViewHolder holder, float mTextSize) {
		LinearLayout layout = (LinearLayout) convertView.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) layout.getLayoutParams();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);

		int layoutWidth = 0;
		do {
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.oneImageView.getLayoutParams();
			if (metric.widthPixels - holder.oneImageView.getVisibility() == View.GONE) {
				break;
			}
			layoutWidth = lp1.leftMargin + lp1.rightMargin + lp2.width;
		} while (false);

		Paint pf = new Paint();
		DisplayMetrics ds = context.getResources().getDisplayMetrics();
		// The paint needs pixels, so the sp size is converted using the display density.
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				mTextSize, ds);
		//字号大小需要换成px（如16px）
		pf.setTextSize(mTextSize);
		float singleWidth = pf.measureText("帼");
		int count = (int)(layoutWidth / singleWidth) - 1;
		Log.i("Picker", "count = " + count);

		return count;
	}

	private void setItem1ImageViewHeight(ImageView imageView, View convertView) {
		LinearLayout layout = (LinearLayout) convertView.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) layout.getLayoutParams();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// The image takes 27% of the screen width left after the content layout's side margins,
		// rounded to nearest. Example: a 1080 px screen with 30 px margins gives 1020 * 0.27 + 0.5
		// = 275 px wide, then 275 * 0.75 + 0.5 = 206 px high.
		lp2.width = (int) ((metric.widthPixels - lp1.leftMargin - lp1.rightMargin) * 0.27 + 0.5);
		lp2.height = (int) (lp2.width * WIDTH_TO_HEIGHT_RATIO + 0.5);
		imageView.setLayoutParams(lp2);
	}

	private final float WIDTH_TO_HEIGHT_RATIO = 0.75f;

	/**
	 * Shared by both row types, and viewType tells which set of views is filled. It also listens
	 * to the first summary line, so a summary stored in summary is split across the two lines as
	 * soon as the text changes or the layout settles.
	 */
	private final class ViewHolder implements TextWatcher, View.OnLayoutChangeListener {
		/**
		 * -1 means not yet bound to a row type. It becomes VIEW_TYPE_1 or VIEW_TYPE_2 when a
		 * layout is inflated for it.
		 */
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

		/**
		 * Holds the full summary until setupText has split it. Null means there is nothing
		 * pending.
		 */
		private String summary;
		private boolean hasImage;

		void makeWidth() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) oneSummaryTV1.getLayoutParams();
			// Only requests a new layout when the width actually changes, which avoids an extra
			// layout pass on every bind.
			if (lp.width != LinearLayout.LayoutParams.MATCH_PARENT) {
				lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
				oneSummaryTV1.invalidate();
				oneSummaryTV1.requestLayout();
			}
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
				int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Covers the case where the text was set before the view had a width. The split is
			// retried once layout gives the line its size.
			if (summary != null) {
				setupText();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			Log.i("Picker", str);
			Log.i("Picker", "summary = " + summary);

			if (summary != null) {
				// With a measured width of 0 the split would be computed against no space. Such
				// cases are left to onLayoutChange instead.
				if (oneSummaryTV1.getMeasuredWidth() != 0) {
					setupText();
				}
			}
		}

		// Splits the summary over the two summary lines once the first line has been measured
		void setupText() {
			int plusWidth = 0;
			// When the row has no image, the hidden image's measured width is added, so the first
			// line may use that extra space.
			if (!hasImage) {
				plusWidth = oneImageView.getMeasuredWidth();
			}
			int idx = splitStrings(oneSummaryTV1, oneSummaryTV1.getMeasuredWidth() + plusWidth, summary);
			Log.i("Picker", "count = " + idx);
			if (idx >= summary.length()) {
				oneSummaryTV2.setText("");
			} else {
				String str1 = summary.substring(0, idx);
				String str2 = summary.substring(idx);
				// Cleared before setText, because setting the text fires afterTextChanged again.
				// With summary null, that callback and later layout changes no longer re-split the
				// already divided text.
				summary = null;
				oneSummaryTV1.setText(str1);
				oneSummaryTV2.setText(str2);
			}
		}
	}

	/**
	 * Puts the whole summary on the first line and records it in the holder. The holder's
	 * listeners then do the actual two-line split. A null summary clears both lines and leaves any
	 * earlier pending summary in place.
	 */
	private void makeSummaryTextView(ViewHolder holder, boolean hasImage, String summary,
			View convertView) {
		do {
			if (summary == null) {
				holder.oneSummaryTV1.setText("");
				holder.oneSummaryTV2.setText("");
				break;
			}
			holder.hasImage = hasImage;
			holder.summary = summary;
			holder.oneSummaryTV1.setText(summary);
		} while (false);
	}

	private void setViewInViewHolderWithType1(ViewHolder holder, View convertView) {
		holder.oneImageView = (ImageView) convertView
				.findViewById(ResUtil.getResofR(context).getId("one_imageView"));
		setItem1ImageViewHeight(holder.oneImageView, convertView);
		holder.oneTitleTV = (TextView) convertView
				.findViewById(ResUtil.getResofR(context).getId("title_tv"));
		holder.oneSummaryTV1 = (TextView) convertView
				.findViewById(ResUtil.getResofR(context).getId("summary_tv1"));
		holder.oneSummaryTV2 = (TextView) convertView
				.findViewById(ResUtil.getResofR(context).getId("summary_tv2"));
		holder.flagLayout = (LinearLayout) convertView
				.findViewById(ResUtil.getResofR(context).getId("flag_layout"));
		holder.oneFlagTV = (TextView) convertView
				.findViewById(ResUtil.getResofR(context).getId("flag_tv"));
		holder.oneFlagIV = (ImageView) convertView
				.findViewById(ResUtil.getResofR(context).getId("flag_iv"));
		// The holder registers itself on the first summary line, so setupText runs on its text and
		// layout changes.
		holder.oneSummaryTV1.addTextChangedListener(holder);
		holder.oneSummaryTV1.addOnLayoutChangeListener(holder);
	}

	private class CommentCountOnClickListener implements View.OnClickListener{

		private String articleId = null;
		private String commentCount = null;
		private int position = -1;

		public CommentCountOnClickListener(String articleId, String commentCount, int position) {
			super();
			this.articleId = articleId;
			this.commentCount = commentCount;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Opens the comment list for every configured city except WEIHAI. The chosen article
			// comes back through the fragment's onActivityResult with request code 6.
			if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.WEIHAI) {
				Intent intent = new Intent(context, VoiceInfoArticleCommentPullListActivity.class);
				intent.putExtra("articleId", articleId);
				intent.putExtra("commentCount", commentCount);
				intent.putExtra("position", position);
				fragment.startActivityForResult(intent, 6);
			}
		}
	}
	
	private void makeCommentCountTextView(ArticleBasicVo vo, ViewHolder holder, int position) {
		String commentCount = vo.getCommentCount();
		do {
			if (commentCount != null) {
				holder.oneFlagIV.setVisibility(View.VISIBLE);
				holder.oneFlagTV.setVisibility(View.VISIBLE);
				holder.oneFlagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				holder.oneFlagTV.setText(commentCount);
				holder.oneFlagTV.setTextColor(Color.parseColor("#999999"));
				// Clears any badge background left by a flag style when this recycled row showed
				// another article.
				holder.oneFlagTV.setBackgroundResource(0);
				holder.flagLayout.setOnClickListener(new CommentCountOnClickListener(vo.getId(), vo.getCommentCount(), position));
			} else {
				holder.oneFlagIV.setVisibility(View.GONE);
				holder.oneFlagTV.setVisibility(View.GONE);
				// Removing the listener stops a recycled row from opening the comment list of the
				// article it showed before.
				holder.flagLayout.setOnClickListener(null);
			}
		} while (false);
	}
	
	private void setViewHolderDataWithType1(ViewHolder holder, ArticleBasicVo vo, View convertView, int position) {
		do {
			boolean hasImage = false;
			Log.i("HciCloudOcrHelper", "position: " + position + ", url = " + vo.getImgUrl());
			// Only the first comma-separated URL is shown. An empty first entry hides the image
			// and counts as no image for the summary split.
			if (vo.getImgUrl() != null) {
				String[] iamges = vo.getImgUrl().split(",");
				if (iamges[0].isEmpty()) {
					hasImage = false;
					holder.oneImageView.setVisibility(View.GONE);
				} else {
					hasImage = true;
					ImageLoader.getInstance().displayImage(iamges[0], holder.oneImageView, options, null);
					holder.oneImageView.setVisibility(View.VISIBLE);
				}
			} else {
				holder.oneImageView.setVisibility(View.GONE);
			}
			holder.oneTitleTV.setText(vo.getName());
			String summary = vo.getSummary();
			String businessType = vo.getBusinesstype();
			// Without a business type the row shows a grey summary and the comment count.
			if (businessType == null) {
				holder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
				holder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
				makeSummaryTextView(holder, hasImage, summary, convertView);
				makeCommentCountTextView(vo, holder, position);
				break;
			}
			String[] types = businessType.split(",");
			// Type "1" shows a text badge taken from the second comma-separated part. With no
			// second part the badge is INVISIBLE, so it keeps its space but shows nothing.
			if ("1".equals(types[0])) {
				holder.flagLayout.setOnClickListener(null);
				holder.oneFlagIV.setVisibility(View.GONE);
				boolean isTopic = false;
				holder.oneFlagTV.setVisibility(View.INVISIBLE);
				do {
					if (types.length < 2) {
						break;
					}
					String flag = types[1];
					holder.oneFlagTV.setVisibility(View.VISIBLE);
					holder.oneFlagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					holder.oneFlagTV.setText(flag);
					GradientDrawable g = new GradientDrawable();
					if (FLAG_ACTIVITY.equals(flag)) {
						holder.oneFlagTV.setTextColor(context.getResources()
								.getColor(ResUtil.getResofR(context).getColor("activity_color")));
						holder.oneFlagTV.setBackgroundResource(ResUtil.getResofR(context)
								.getDrawable("border_corner_line_activity_round"));
						break;
					}
					if (FLAG_PROMOTION.equals(flag)) {
						holder.oneFlagTV.setTextColor(context.getResources()
								.getColor(ResUtil.getResofR(context).getColor("promotion_color")));
						holder.oneFlagTV.setBackgroundResource(ResUtil.getResofR(context)
								.getDrawable("border_corner_line_promotion_round"));
						break;
					}
					// A hot flag swaps the badge for the comment count display, which resets the
					// badge's size, colour and background.
					if (FLAG_HOT.equals(flag)) {
						makeCommentCountTextView(vo, holder, position);
						break;
					}
					if (FLAG_TOPIC.equals(flag)) {
						holder.oneFlagTV.setTextColor(context.getResources()
								.getColor(ResUtil.getResofR(context).getColor("topic_color")));
						holder.oneFlagTV.setBackgroundResource(ResUtil.getResofR(context)
								.getDrawable("border_corner_line_topic_round"));
						isTopic = true;
						break;
					}
					// Any unrecognised flag text gets an orange rounded background with white
					// text.
					g.setColor(Color.parseColor("#FF8533"));
					g.setCornerRadius(5.0F);
					holder.oneFlagTV.setTextColor(Color.WHITE);
					holder.oneFlagTV.setBackgroundDrawable(g);
				} while (false);
				if (isTopic) {
					holder.oneSummaryTV1.setTextColor(Color.parseColor("#e36141"));
					holder.oneSummaryTV2.setTextColor(Color.parseColor("#33c7c3"));
					holder.oneSummaryTV1.setText("");
					holder.oneSummaryTV2.setText("");
					String[] ss = summary == null ? null : summary.split("&");
					do {
						if (ss == null) {
							break;
						}
						if (ss.length >= 2) {
							holder.oneSummaryTV1.setText(ss[0]);
							holder.oneSummaryTV2.setText(ss[1]);
						} else if (ss.length >= 1) {
							holder.oneSummaryTV1.setText(ss[0]);
						}
					} while (false);
				} else {
					holder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
					holder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
					makeSummaryTextView(holder, hasImage, summary, convertView);
				}
			} else {
				holder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
				holder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
				makeSummaryTextView(holder, hasImage, summary, convertView);
				makeCommentCountTextView(vo, holder, position);
			}
		} while (false);
		// Runs for every branch, so the first summary line always ends up full width before it is
		// measured.
		holder.makeWidth();
	}
	
	private View popupItem1View(View convertView, ArticleBasicVo vo, int position) {
		do {
			if (convertView != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// A recycled row already built for this type is only rebound. Otherwise the same
				// holder is pointed at a freshly inflated item layout.
				if (holder.viewType == VIEW_TYPE_1) {
					setViewHolderDataWithType1(holder, vo, convertView, position);
					break;
				}
				holder.viewType = VIEW_TYPE_1;
				convertView = LayoutInflater
						.from(context)
						.inflate(ResUtil.getResofR(context).getLayout(
								"voice_information_list_item2"), null);
				setViewInViewHolderWithType1(holder, convertView);
				setViewHolderDataWithType1(holder, vo, convertView, position);
				break;
			}
			ViewHolder holder = new ViewHolder();
			holder.viewType = VIEW_TYPE_1;
			convertView = LayoutInflater
					.from(context)
					.inflate(ResUtil.getResofR(context).getLayout(
							"voice_information_list_item2"), null);
			setViewInViewHolderWithType1(holder, convertView);
			setViewHolderDataWithType1(holder, vo, convertView, position);
			convertView.setTag(holder);
		} while (false);
		return convertView;
	}

	private void setViewInViewHolderWithType2(ViewHolder holder, View convertView) {
		holder.glPictures = (com.zalneno.smw.ui.widget.ExtendPhotoGridView) convertView
				.findViewById(ResUtil.getResofR(context).getId("glPictures"));
		// The grid is made non-clickable, not pressed and disabled, so it does not react to
		// touches as a control of its own.
		holder.glPictures.setClickable(false);
		holder.glPictures.setPressed(false);
		holder.glPictures.setEnabled(false);
		holder.titleTV = (TextView) convertView
				.findViewById(ResUtil.getResofR(context).getId("title_tv"));
	}

	private void setViewHolderDataWithType2(ViewHolder holder, ArticleBasicVo vo) {
		holder.titleTV.setText(vo.getName());
		do {
			if (vo.getImgUrl() != null) {
				String[] ssUrl = vo.getImgUrl().split(",");
				NGalleryListAdapter galleryAdapter = new NGalleryListAdapter(context, ssUrl);
				// Three cells share the screen width minus 45dp. Example: if 45dp is 135 px on a
				// 1080 px screen, each cell is 315 px.
				galleryAdapter.setItemWidth((int) ((screenWidth-UIUtil.dip2px(context, 45))/3));
				holder.glPictures.setAdapter(galleryAdapter);
				holder.glPictures.setOnTouchBlankPositionListener(null);
				holder.glPictures.setVisibility(View.VISIBLE);
				break;
			}
			// An article without an image URL string hides the grid entirely.
			holder.glPictures.setVisibility(View.GONE);
		} while (false);
	}

	private View popupItem2View(View convertView, ArticleBasicVo vo) {
		do {
			if (convertView != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				if (holder.viewType == VIEW_TYPE_2) {
					setViewHolderDataWithType2(holder, vo);
					break;
				}
				holder.viewType = VIEW_TYPE_2;
				convertView = LayoutInflater
						.from(context)
						.inflate(ResUtil.getResofR(context).getLayout(
								"voice_information_list_item3"), null);
				setViewInViewHolderWithType2(holder, convertView);
				setViewHolderDataWithType2(holder, vo);
				break;
			}
			ViewHolder holder = new ViewHolder();
			holder.viewType = VIEW_TYPE_2;
			convertView = LayoutInflater
					.from(context)
					.inflate(ResUtil.getResofR(context).getLayout(
							"voice_information_list_item3"), null);
			setViewInViewHolderWithType2(holder, convertView);
			setViewHolderDataWithType2(holder, vo);
			convertView.setTag(holder);
		} while (false);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return carouselView;
		}
		ArticleBasicVo vo = (ArticleBasicVo) getItem(position);
		int itemViewType = getItemViewType(position);
		if (itemViewType == VIEW_TYPE_1) {
			convertView = popupItem1View(convertView, vo, position);
		} else {
			convertView = popupItem2View(convertView, vo);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// The type returned here must match the branch chosen in getView. getViewTypeCount reports
		// 3 to cover types 0, 1 and 2.
		int viewType = VIEW_TYPE_0;
		do {
			if (position == 0) {
				break;
			}
			viewType = VIEW_TYPE_1;
			// Recommended articles always use the image-plus-summary layout, whatever their
			// business type.
			if ((recommendList != null) && (position <= recommendList.size())) {
				break;
			}
			int idx = position - 1;
			if (recommendList != null) {
				idx = position - recommendList.size() - 1;
			}
			
			ArticleBasicVo vo = plainList.get(idx);
			String type = vo.getBusinesstype();
			do {
				if (type == null) {
					break;
				}
				// A business type string containing "3" anywhere selects the gallery layout.
				// Example: "1,3" gives VIEW_TYPE_2. Any other value, including null, stays
				// VIEW_TYPE_1.
				int idx1 = type.indexOf("3");
				if (idx1 >= 0) {
					viewType = VIEW_TYPE_2;
					break;
				}
				idx1 = type.indexOf("0");
				if (idx1 >= 0) {
					break;
				}
			} while (false);
		} while (false);
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
}
