/*
 * Feeds a list of articles into list rows, each showing an image, title, publish time, a summary
 * split across two lines and a flag area. The article list is supplied through setPlainList or
 * appendPlainList, which do not themselves call notifyDataSetChanged. getView sends every row
 * through popupItem1View, which inflates or reuses a row, caches its views in a ViewHolder stored
 * as the row's tag, then binds the article. The flag area shows either a comment count or a label
 * taken from the businesstype field. Tapping the comment count opens the comment list through the
 * fragment's startActivityForResult.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 资讯列表适配器
 *
 */
public class NoticeListAdapter extends BaseAdapter {

    /**
     * Height-to-width factor for the row image, e.g. an image 270 px wide gets height (int)(270 *
     * 0.75 + 0.5) = 203.
     */
    private final float WIDTH_TO_HEIGHT_RATIO = 0.75f;  // 宽高比

    /**
     * Row type codes returned by getItemViewType; getView renders both with the same row builder.
     */
    private static final int VIEW_TYPE_1 = 1;
    private static final int VIEW_TYPE_2 = 2;

    private Context context = null;
    private Fragment fragment = null;
    private List<ArticleBasicVo> plainList = null;
    private DisplayImageOptions options = null;

    int screenWidth = 0;



    /**
     * 构造函数
     *
     * @param context
     */
    public NoticeListAdapter(Context context,Fragment fragment, int screenWidth) {
        super();
        // context must be assigned before initDisplayImageOptions, which reads resources through
        // it.
        this.context = context;
        this.fragment = fragment;
        initDisplayImageOptions();
        this.screenWidth = screenWidth;
    }

    /**
     * 构造显示参数对象
     */
    private void initDisplayImageOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(ResUtil.getResofR(context).getDrawable(
                        "com_loading_new_110"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    public List<ArticleBasicVo> getPlainList() {
        return plainList;
    }

    public void setPlainList(List<ArticleBasicVo> plainList) {
        this.plainList = plainList;
    }

    /**
     * With no list yet, the passed list object itself becomes the backing list, so later appends
     * go into it; otherwise its items are added to the end of the current list.
     */
    public void appendPlainList(List<ArticleBasicVo> plainList){
        if(this.plainList==null){
            this.plainList = plainList;
        }else{
            this.plainList.addAll(plainList);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        // An unset list counts as empty rather than failing.
        if (plainList != null) {
            count += plainList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        ArticleBasicVo item = null;
        if (plainList != null) {
            item = plainList.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they change when items shift.
        return position;
    }

    /**
     * 探测摘要显示区域一行能容纳的文字数量
     * @param convertView
     * @param item
     * @param fontSizeSp
     * @param containImg
     * @return
     */
    private int measureString(View convertView,ViewHolder item, float fontSizeSp, boolean containImg){
        // Available text width is the screen width minus the content layout's side margins minus
        // the image's set width, divided by the width of one CJK glyph at the given size, minus
        // one spare character. Example: 1080 px screen, margins 30+30, image 270 → 750 px; if one
        // glyph measures 42 px, 750/42 = 17 → 16 characters.
        LinearLayout layout = (LinearLayout)convertView.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
        LinearLayout.LayoutParams cParams = (LinearLayout.LayoutParams)layout.getLayoutParams();

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // Reads the image width set earlier by setItem1ImageViewHeight, so views must be sized
        // before binding.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)item.oneImageView.getLayoutParams();
        int w2 = params.width;


        // With no image shown the first summary line gets the whole content width.
        if (!containImg)
            w2=0;

        int width = metric.widthPixels-cParams.leftMargin-cParams.rightMargin-w2;
        Paint paint = new Paint();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,fontSizeSp, dm);
        paint.setTextSize(fontSize);
        // Measuring a full-width character gives a conservative count; narrower Latin text will
        // leave space at the line end.
        float w = paint.measureText("帼");
        int count = (int)(width/w)-1;
        return count;
    }



    private void setItem1ImageViewHeight(ImageView imageView,View convertView){
        // Sizes the image from the content width: 27% of (screen width minus side margins),
        // rounded, then 0.75 of that for height. Example: 1000 px content → width (int)(270 + 0.5)
        // = 270, height 203.
        LinearLayout layout = (LinearLayout)convertView.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
        LinearLayout.LayoutParams cParams = (LinearLayout.LayoutParams)layout.getLayoutParams();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        params.width = (int)((metric.widthPixels-cParams.leftMargin-cParams.rightMargin) * 0.27+ 0.5);
        params.height = (int)(params.width*WIDTH_TO_HEIGHT_RATIO + 0.5);
        imageView.setLayoutParams(params);
    }

    private void makeSummaryTextView(ViewHolder viewHolder,String summary, View convertView,boolean containImg){
        // Splits the summary at the measured count: the first count characters go to the first
        // line and the remainder to the second. Example: count 16 and a 40-character summary →
        // characters 0–15 and 16–39. A summary that fits, or a null one, leaves the second line
        // empty.
        if (summary != null) {
            int count = measureString(convertView,viewHolder, 14, containImg);
            if(count>=summary.length()){
                viewHolder.oneSummaryTV1.setText(summary);
                viewHolder.oneSummaryTV2.setText("");
            }else{
                String s1 = summary.substring(0, count);
                String s2 = summary.substring(count);
                viewHolder.oneSummaryTV1.setText(s1);
                viewHolder.oneSummaryTV2.setText(s2);
            }
        }else{
            viewHolder.oneSummaryTV1.setText("");
            viewHolder.oneSummaryTV2.setText("");
        }
    }

    private void setViewInViewHolderWithType1(ViewHolder viewHolder, View convertView){
        viewHolder.oneImageView = (ImageView) convertView.findViewById(ResUtil.getResofR(context).getId("one_imageView"));
        setItem1ImageViewHeight(viewHolder.oneImageView, convertView);
        viewHolder.oneTitleTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
        viewHolder.publishTv = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("publish_time_tv"));
        viewHolder.oneSummaryTV1 = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("summary_tv1"));
        viewHolder.oneSummaryTV2 = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("summary_tv2"));
        viewHolder.flagLayout = (LinearLayout) convertView.findViewById(ResUtil.getResofR(context).getId("flag_layout"));
        viewHolder.oneFlagTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("flag_tv"));
        viewHolder.oneFlagIV = (ImageView) convertView.findViewById(ResUtil.getResofR(context).getId("flag_iv"));
    }

    private void makeCommentCountTextView(ArticleBasicVo item,ViewHolder viewHolder,int position){
        // A non-null count shows the icon and grey 14sp count and clears any background, undoing
        // the orange label a recycled row may still carry. A null count hides both and drops the
        // click handler, so a reused row does not open the previous article's comments.
        String commentCount = item.getCommentCount();
        if (null != commentCount) {
            viewHolder.oneFlagIV.setVisibility(View.VISIBLE);
            viewHolder.oneFlagTV.setVisibility(View.VISIBLE);
            viewHolder.oneFlagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            viewHolder.oneFlagTV.setText(commentCount);
            viewHolder.oneFlagTV.setTextColor(Color.parseColor("#999999"));
            viewHolder.oneFlagTV.setBackgroundResource(0);
            // The listener captures id, count and position at bind time so each tap uses the item
            // currently bound to the row.
            viewHolder.flagLayout.setOnClickListener(new CommentCountOnClickListener(item.getId(),item.getCommentCount(),position));
        } else {
            viewHolder.oneFlagIV.setVisibility(View.GONE);
            viewHolder.oneFlagTV.setVisibility(View.GONE);
            viewHolder.flagLayout.setOnClickListener(null);
        }
    }

    /**
     * 设置ViewHolder中的数据
     * @param viewHolder
     * @param item
     */
    private void setViewHolderDataWithType1(ViewHolder viewHolder, ArticleBasicVo item, View convertView, int position) {
        // Binds one article to the row. Every branch sets visibility, text and colours explicitly
        // because a recycled row still shows the previous item's state.
        Log.i("HciCloudOcrHelper", "position: "+position+", url = " + item.getImgUrl());
        // Whether an image is shown; passed to the summary split so the line width is measured
        // with or without the image.
        boolean containImg = true;
        if (item.getImgUrl()!=null){
            // imgUrl may hold several comma-separated URLs; only the first is shown. An empty
            // string splits to one empty entry, so the image is hidden.
            String arr[] = item.getImgUrl().split(",");
            if(arr[0].isEmpty()){
                viewHolder.oneImageView.setVisibility(View.GONE);
                containImg = false;
            }else{
                // ImageLoader loads asynchronously with the placeholder, memory and disk caching
                // and 300 ms fade set up in initDisplayImageOptions.
                ImageLoader.getInstance().displayImage(arr[0], viewHolder.oneImageView,options, null);
                viewHolder.oneImageView.setVisibility(View.VISIBLE);
            }
        }else{
            viewHolder.oneImageView.setVisibility(View.GONE);
            containImg = false;
        }
        viewHolder.oneTitleTV.setText(item.getName());

        // A publish date that fails to format blanks the time instead of breaking the row.
        try {
            String publishTimeString = DateUtil.formatDateInList(item.getPublishdate());
            viewHolder.publishTv.setText(publishTimeString);
        } catch (Exception e) {
            viewHolder.publishTv.setText("");
            e.printStackTrace();
        }

        String summary = item.getSummary();

        String businessType = item.getBusinesstype();

        // No business type: grey summary plus the comment count.
        if (businessType == null) {

            viewHolder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
            viewHolder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
            makeSummaryTextView(viewHolder, summary, convertView, containImg);
            makeCommentCountTextView(item, viewHolder, position);

        } else {

            // businesstype is comma-separated; a first field of "1" turns the flag area into a
            // label and drops the comment-count click handler. Example: "1,New" shows "New" in
            // white 10sp on an orange rounded background.
            String[] businessTypes = businessType.split(",");
            if ("1".equals(businessTypes[0])) {

                viewHolder.flagLayout.setOnClickListener(null);
                boolean isTopic = false;

                viewHolder.oneFlagIV.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the label's space in the layout when there is
                // no second field.
                viewHolder.oneFlagTV.setVisibility(View.INVISIBLE);
                if (businessTypes.length >= 2) {
                    viewHolder.oneFlagTV.setVisibility(View.VISIBLE);
                    viewHolder.oneFlagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    viewHolder.oneFlagTV.setText(businessTypes[1]);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.parseColor("#FF8533"));
                    drawable.setCornerRadius((float) 5.0);
                    viewHolder.oneFlagTV.setTextColor(Color.WHITE);
                    viewHolder.oneFlagTV.setBackgroundDrawable(drawable);
                }

                if (isTopic) {
                    viewHolder.oneSummaryTV1.setTextColor(Color.parseColor("#e36141"));
                    viewHolder.oneSummaryTV2.setTextColor(Color.parseColor("#33c7c3"));
                    viewHolder.oneSummaryTV1.setText("");
                    viewHolder.oneSummaryTV2.setText("");
                    String[] topics = summary.split("&");
                    if (topics != null) {
                        if (topics.length >= 2) {
                            viewHolder.oneSummaryTV1.setText(topics[0]);
                            viewHolder.oneSummaryTV2.setText(topics[1]);
                        } else if (topics.length >= 1) {
                            viewHolder.oneSummaryTV1.setText(topics[0]);
                        }
                    }
                } else {
                    viewHolder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
                    viewHolder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
                    makeSummaryTextView(viewHolder, summary, convertView, containImg);
                }

            } else {

                // Any other first field renders like the null case.
                viewHolder.oneSummaryTV1.setTextColor(Color.parseColor("#a8a8a8"));
                viewHolder.oneSummaryTV2.setTextColor(Color.parseColor("#a8a8a8"));
                makeSummaryTextView(viewHolder, summary, convertView, containImg);
                makeCommentCountTextView(item, viewHolder, position);

            }

        }

    }

    private View popupItem1View(View convertView, ArticleBasicVo item, int position){
        // A new row gets a fresh holder, inflated layout and view lookup, and the holder is stored
        // as the tag for reuse. A reused row takes its holder from the tag and is rebound if the
        // type matches; otherwise a layout is inflated again and bound.
        ViewHolder viewHolder = null;
        if(convertView==null){
            viewHolder = new ViewHolder();
            viewHolder.viewType = VIEW_TYPE_1;
            convertView = LayoutInflater.from(context).inflate(
                    ResUtil.getResofR(context).getLayout("notice_information_list_item2"),
                    null);
            setViewInViewHolderWithType1(viewHolder, convertView);
            setViewHolderDataWithType1(viewHolder, item, convertView, position);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
            if (viewHolder.viewType == VIEW_TYPE_1) {
                setViewHolderDataWithType1(viewHolder, item, convertView, position);
            } else {
                viewHolder.viewType = VIEW_TYPE_1;
                convertView = LayoutInflater.from(context).inflate(
                        ResUtil.getResofR(context).getLayout("voice_information_list_item2"),
                        null);
                setViewInViewHolderWithType1(viewHolder, convertView);
                setViewHolderDataWithType1(viewHolder, item, convertView, position);
            }
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ArticleBasicVo item = null;
        // Both type codes go through popupItem1View, and getItemViewType only returns those two.
        item = (ArticleBasicVo) getItem(position);

        View view = convertView;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_1:
            case VIEW_TYPE_2:
                view = popupItem1View(convertView,item, position);
                break;
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 if the character "3" appears anywhere in businesstype, otherwise type 1. Because
        // this is a plain substring search, "1,13" also gives type 2.
        int viewType = VIEW_TYPE_1;
        ArticleBasicVo item = plainList.get(position);
        String businessType = item.getBusinesstype();
        if (businessType != null) {
            if (businessType.indexOf("3") >= 0) {
                viewType = VIEW_TYPE_2;
            } else if (businessType.indexOf("0") >= 0) {
                viewType = VIEW_TYPE_1;
            }
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every returned type to be below this count; the codes used are 1 and
        // 2, so the count must be at least 3.
        return 3;
    }



    /**
     * Caches a row's views so rebinding skips findViewById. viewType stays -1 until the row is
     * first built.
     */
    private final static class ViewHolder {

        /** 视图类型 */
        private int viewType = -1;

        private TextView titleTV = null;
        private ExtendPhotoGridView glPictures = null;

        /** 单图时的常用控件 */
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
     * Opens the comment list for one article, passing articleId, commentCount and position as
     * extras. The fragment receives the result under request code 6.
     */
    private class CommentCountOnClickListener implements View.OnClickListener {

        private String articleId = null;
        private String commentCount = null;
        private int position = -1;

        public CommentCountOnClickListener(String articleId, String commentCount,int position) {
            this.articleId = articleId;
            this.commentCount = commentCount;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Skipped entirely when the configured current city is the excluded CITYLIST constant.
            if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.WEIHAI) {
                Intent intent = new Intent(context, VoiceInfoArticleCommentPullListActivity.class);
                intent.putExtra("articleId", this.articleId);
                intent.putExtra("commentCount", this.commentCount);
                intent.putExtra("position", this.position);
                fragment.startActivityForResult(intent, 6);
            }
        }
    }



}
