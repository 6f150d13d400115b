package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.business.voice.vo.Comment2FormVo;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.emoji.FaceConversionUtil;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 文章详情页面 - 文章视图与二级评论列表的适配器 */
public class VoiceInfoArticleDetailListAdapter extends BaseAdapter {
	
	/**
	 * Position 0 is always treated as the article header, whether or not articleView has been set.
	 */
	public static final int VIEW_TYPE_0 = 0; // 视图类型 ，用于 头部文章视图
	public static final int VIEW_TYPE_1 = 1; // 视图类型 ，用于 评论内容

	private Context context = null;
	
	/** 是否有 temp Comment2form */
	private boolean hasTempParent = false;

	private DisplayImageOptions options = null;
	
	/** 头部文章的 View 视图 */
	private View articleView = null;
	
	/** 二级评论列表 */
	private List<Comment2FormVo> comment2FormVoList = null;

	public VoiceInfoArticleDetailListAdapter(Context context) {
		super();
		this.context = context;
		this.initDisplayImageOptions();
	}
	
	/** 初始化显示图片选项 */
	private void initDisplayImageOptions(){
		options = new DisplayImageOptions.Builder()
				// 设置在加载过程中显示的图片
				.showImageOnLoading(ResUtil.getResofR(context).getDrawable("icon_default_head"))
				// 设置加载失败显示的图片
				.showImageOnFail(ResUtil.getResofR(context).getDrawable("regist_head_default"))
				// 设置是否缓存在内存
				.cacheInMemory(true)
				// 设置是否缓存在硬盘
				.cacheOnDisk(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转、翻转）
				.considerExifParams(true)
				// 设置图片的显示方式（淡入）
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}
	
	/**
	 * Is the item at the specified position enabled
	 * 
	 * @param position 当前的位置
	 * @return 是否可点击
	 */
	@Override
	public boolean isEnabled(int position) {
		// The header row (position 0) is never clickable; comment rows keep the default.
		if(position == 0){
			return false;
		}
		return super.isEnabled(position);
	}

	/** 
	 * How many items are in the data set represented by this Adapter. 
	 * <br/><b>获取item的数量，文章的内容和评论的内容都加进去</b>
	 * @return Count of items. 
	 */
	@Override
	public int getCount() {
		// Item count is one header row (only when articleView is set) plus every comment.
		int count = 0;
		if(articleView != null){
			count ++;
		}
		
		if(comment2FormVoList !=null){
			count += comment2FormVoList.size();
		}
		
		return count;
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 * <br/><b>[文章视图view, Comment2FormVo...] ，这里需要去掉文章的视图view</b>
	 * @param position
	 *            Position of the item whose data we want within the adapter's
	 *            data set.
	 * @return The data at the specified position.
	 */
	@Override
	public Object getItem(int position) {
		Comment2FormVo comment = null;
		// Adapter positions are shifted by one for the header, e.g. position 3 maps to comment
		// index 2. Position 0 returns null.
		if(position != 0 && comment2FormVoList != null){
			// [文章视图view, Comment2FormVo...] ，这里需要去掉文章的视图view
			comment = comment2FormVoList.get(position - 1);
		}
		return comment;
	}

	/** Get the row id associated with the specified position in the list. */
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids move when comments are inserted at the front or
		// removed.
		return position;
	}
	
	@Override
    public int getItemViewType(int position) {
        if (position == 0) {
        	return VIEW_TYPE_0;
        } else {
            return VIEW_TYPE_1;
        }
    }

	/** 创建普通的view */
	private View makeCommonView(){
		
		// Each comment row carries its ViewHolder in its tag. getView relies on that tag to tell a
		// comment row from a recycled header view.
		ViewHolder viewHolder = new ViewHolder();
		View convertView = LayoutInflater.from(context).inflate( 
				ResUtil.getResofR(context).getLayout("voice_information_detail_list_item2"),
				null);
		
		viewHolder.headerIV = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("header_iv")); //头像
		viewHolder.nameTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("name_tv")); //名称
		viewHolder.datetimeTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("datetime_tv")); //日期
		viewHolder.contentTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("content_tv")); //内容
		
		convertView.setTag(viewHolder);
		
		return convertView;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 *            Heterogeneous lists can specify their number of view types, so
	 *            that this View is always of the right type (see
	 *            {@link #getViewTypeCount()} and {@link #getItemViewType(int)}
	 *            ).
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		if(position == 0){
			//  -----> 头部文章的 View 视图
			view = this.articleView;
		} else {
			//  -----> 列表视图
			
			ViewHolder viewHolder = null;
			
			if(convertView == null){
				convertView = this.makeCommonView();
				viewHolder = (ViewHolder) convertView.getTag();
				
			} else {
				// A recycled view with no ViewHolder tag, such as the header view, cannot show a
				// comment, so a new row is inflated instead.
				viewHolder = (ViewHolder) convertView.getTag();
				if(viewHolder == null){
					convertView = this.makeCommonView();
					viewHolder = (ViewHolder) convertView.getTag();
				}
			}
			
			Comment2FormVo comment2FormVo = (Comment2FormVo) getItem(position);
			
			if (comment2FormVo != null) {

				if (comment2FormVo.getUserId() != null) {
					// Clear the old avatar first so a recycled row does not show the previous
					// user's picture while the new one loads.
					viewHolder.headerIV.setImageDrawable(null);
					// 通过UrlPrefix+userid+Tag的方式来加载头像
					String url = ServerConfig.getAvatarUrl() + comment2FormVo.getUserId() + ".jpg" + MyHomePageFragment.getTag(context);
					ImageLoader.getInstance().displayImage(url, viewHolder.headerIV, options, null);

				} else {
					viewHolder.headerIV.setImageResource(ResUtil
							.getResofR(context).getDrawable("regist_head_default"));
				}

				viewHolder.nameTV.setText(comment2FormVo.getNickname());
				viewHolder.contentTV.setText(FaceConversionUtil.getInstace().getExpressionString(context,comment2FormVo.getContent()));

				// Any failure, such as a null or unparsable createTime, leaves the date empty.
				// This also keeps a recycled row from showing a stale date.
				try {
					Date dateTime = DateUtil.formatStrToDate(comment2FormVo.getCreateTime());
					// 获取当前时间
					Date now = new Date();
					// 时间相差的的分钟数
					long minute = (long) ((now.getTime() - dateTime.getTime()) / (60 * 1000.0) + 0.5); // 四舍五入
					String dateTimeStr = null;

					// Bands: under 1 minute, under 60 minutes, under 1440 minutes (one day), then
					// older.
					if (minute < 1) {
						dateTimeStr = "刚刚";
					} else if (minute < 60) {
						dateTimeStr = minute + "分钟前";
					} else if (minute < 60 * 24) {
						// 判断年是否相等
						if (dateTime.getYear() == now.getYear()) {
							// 一天以内且同年，显示时分
							dateTimeStr = DateUtil.dateToStr(dateTime, "HH:mm");
						} else {
							// 一天以内但跨年，统一显示为昨天
							dateTimeStr = "昨天";
						}
					} else {
						// 判断年是否相等
						if (dateTime.getYear() == now.getYear()) {
							// Older than a day: show month-day within the same year, otherwise the
							// full date.
							dateTimeStr = DateUtil.dateToStr(dateTime, "MM-dd");
						} else {
							dateTimeStr = DateUtil.dateToStr(dateTime, "yyyy-MM-dd");
						}
					}

					viewHolder.datetimeTV.setText(dateTimeStr);

				} catch (Exception e) {
					viewHolder.datetimeTV.setText("");
					e.printStackTrace();
				}
			}

			view = convertView;
		}
		
		return view;
	}
	
	// ============================== get set ==============================
	/**
	 * @return the articleView
	 */
	public View getArticleView() {
		return articleView;
	}
	/**
	 * @return the comment2FormVoList
	 */
	public List<Comment2FormVo> getComment2FormVoList() {
		return comment2FormVoList;
	}
	/**
	 * @param articleView the articleView to set
	 */
	public void setArticleView(View articleView) {
		this.articleView = articleView;
	}
	/**
	 * @param comment2FormVoList the comment2FormVoList to set
	 */
	public void setComment2FormVoList(List<Comment2FormVo> comment2FormVoList) {
		this.comment2FormVoList = comment2FormVoList;
	}
	/**
	 *  增加二级评论列表
	 * @param comment2FormVoList
	 */
	public void addComment2FormVoList(List<Comment2FormVo> comment2FormVoList) {
		if(this.comment2FormVoList == null){
			this.comment2FormVoList = new ArrayList<Comment2FormVo>();
		}
		// newCommentList must not be null; addAll would throw.
		this.comment2FormVoList.addAll(comment2FormVoList);
	}
	/** 移除所有temp二级评论 */
	public void removeTempComment2Form() {
		if(this.comment2FormVoList != null){
			// Walk backwards so that removing index i does not shift items not yet checked.
			int i = this.comment2FormVoList.size();
			while(i>0){
				i--;
				Comment2FormVo comment2FormVo = this.comment2FormVoList.get(i);
				if(comment2FormVo.isTemp()){
					// hasTempParent is left unchanged here.
					this.comment2FormVoList.remove(i);
				}
			}
		}
	}
	
	/**
	 *  移除 二级评论
	 * @param id  二级评论id
	 * @return 是否移除成功
	 */
	public boolean removeComment2FormById(String id){
		boolean isDelete = false;
		if(this.comment2FormVoList != null){
			int count = this.comment2FormVoList.size();
			for(int i=0; i<count; i++){
				Comment2FormVo comment2FormVo = this.comment2FormVoList.get(i);
				// id must not be null. Only the first comment with this id is removed; the loop
				// stops straight away, so the stale count is never used after removal.
				if(id.equals(comment2FormVo.getId())){
					isDelete = true;
					this.comment2FormVoList.remove(i);
					break;
				}
			}
		}
		
		return isDelete;
	}
	
	/**
	 * 添加二级评论
	 * @param comment2FormVo
	 */
	public void addComment2FormVo(Comment2FormVo comment2FormVo){
		if(comment2FormVoList == null){
			comment2FormVoList = new ArrayList<Comment2FormVo>();
		}
		
		comment2FormVoList.add(comment2FormVo);
		// Marks that temp comments exist, so addComment2FormVoListAndRemoveTemp will scan for
		// them.
		if(comment2FormVo.isTemp()){
			hasTempParent = true;
		}
	}
	
	/**
	 * 添加二级评论,放置到第一个位置
	 * @param comment2FormVo
	 */
	public void addComment2FormVoFirst(Comment2FormVo comment2FormVo){
		if(comment2FormVoList == null){
			comment2FormVoList = new ArrayList<Comment2FormVo>();
			comment2FormVoList.add(comment2FormVo);
		} else {
			// Index 0 of the list is shown directly under the header, at adapter position 1.
			comment2FormVoList.add(0, comment2FormVo);
		}
		
		if(comment2FormVo.isTemp()){
			hasTempParent = true;
		}
	}

	/**
	 * 添加 listComments二级评论列表list,但是需要去掉list以前的重复数据
	 * @param newCommentList
	 * @return 返回是否要更新数据
	 */
	public boolean addComment2FormVoListAndRemove(List<Comment2FormVo> newCommentList){
		// Existing comments whose id appears in the new list are removed, then the whole new list
		// is appended. Matched comments therefore move to the end.
		boolean isUpdate = true;
		if(comment2FormVoList == null){
			comment2FormVoList = new ArrayList<Comment2FormVo>();
			this.comment2FormVoList.addAll(newCommentList);
		} else {
			int count = this.comment2FormVoList.size();
			int i = count;
			int removeCount = 0; // 被移除的数量
			// 去除重复
			while(i>0){
				i--;
				Comment2FormVo comment2FormVo = this.comment2FormVoList.get(i);
				// 如果存在,移除
				if(this.isCommentIsInList(newCommentList, comment2FormVo)){
					this.comment2FormVoList.remove(i);
					removeCount ++;
				}
			}
			
			// 如果移除的与新增的相等,表示数量一样,不需要更新
			if(removeCount == newCommentList.size()){
				// No update is reported when every new item replaced an old one. Example: 5 old, 3
				// new, all 3 already present, so removeCount is 3 and the result is false. An
				// empty new list also returns false.
				isUpdate = false;
			}
			
			// 新增数据
			this.comment2FormVoList.addAll(newCommentList);
			
		}
		
		return isUpdate;
	}

	/**
	 * 添加 listComments二级评论列表list,并清除Temp的数据
	 * @param newCommentList
	 * @return 是否需要更新
	 */
	public boolean addComment2FormVoListAndRemoveTemp(List<Comment2FormVo> newCommentList){
		boolean isUpdate = true;
		if(comment2FormVoList == null){
			comment2FormVoList = new ArrayList<Comment2FormVo>();
			this.comment2FormVoList.addAll(newCommentList);
		} else {
		    // Without temp comments the new list is simply appended, duplicates included, and true
		    // is returned.
		    if(hasTempParent){
	    		int count = this.comment2FormVoList.size();
	    		int i = count;
	    		// 去除在新列表中已存在的Temp数据
	    		boolean isRemoveAllTemp = true;
	    		while(i>0){
	    			i--;
	    			Comment2FormVo comment2FormVo = this.comment2FormVoList.get(i);
	    			// Only temp comments are matched against the new list. Non-temp comments are
	    			// kept even when their id is repeated.
	    			if(comment2FormVo.isTemp()){
	    				// 如果存在,移除
	    				if(this.isCommentIsInList(newCommentList, comment2FormVo)){
	    					this.comment2FormVoList.remove(i);
	    				} else {
	    					isRemoveAllTemp = false;
	    				}
	    			}
	    		}

	    		// The flag is cleared only when every temp comment was found in the new list.
	    		if(isRemoveAllTemp){
	    			hasTempParent = false;
	    		}

    			// 如果原有数据全被移除且原数量与新增数量相等,不需要更新
	    		if(this.comment2FormVoList.size() == 0 && count == newCommentList.size()){
    				isUpdate = false;
    			}
		    }
			
			// 新增数据
			this.comment2FormVoList.addAll(newCommentList);
		}
		
		return isUpdate;
	}
	
	/**
	 * 判断 二级评论 是否在 二级评论列表内
	 * @param list
	 * @param comment2Form
	 * @return true:在列表内,false:不在列表内
	 */
	private boolean isCommentIsInList(List<Comment2FormVo> list, Comment2FormVo comment2Form){
		boolean isIn = false;
		for(Comment2FormVo temp: list){
			// Equality is by id only. The id of comment2Form must not be null; a null id in the
			// list simply does not match.
			if(comment2Form.getId().equals(temp.getId())){ // 二级评论id相等,表示认为数据相等
				isIn = true;
				break;
			}
		}
		return isIn;
	}
	
	
	// ============================== View类型 ==============================
	private static final class ViewHolder {
		private ImageView headerIV = null; // 用户头像
		private TextView nameTV = null; // 名称
		private TextView datetimeTV = null; // 日期
		private TextView contentTV = null; // 内容
	}

}
