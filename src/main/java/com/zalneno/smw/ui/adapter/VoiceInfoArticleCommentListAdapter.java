/*
 * Flattens a list of root comments, each with optional child replies, into one scrolling list in
 * which each root row is followed directly by its children. getCount and getItem walk the same
 * nested order, so a flat position maps to a CommentListItem carrying the root index, child index
 * and row flags; getView uses that item to pick one of two row layouts and reuses a recycled row
 * only when its ViewHolder type matches. Child rows are drawn from a single styled SpannableString
 * built per row. The mutators add, remove or merge roots and children in the shared
 * comment2FormVoList and track temporary roots through hasTempParent; none of them calls
 * notifyDataSetChanged, so refreshing the list is left to the caller.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.business.voice.vo.Comment2FormVo;
import com.zalneno.smw.business.voice.vo.CommentChild;
import com.zalneno.smw.business.voice.vo.CommentListItem;
import com.zalneno.smw.business.voice.vo.CommentUser;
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

public class VoiceInfoArticleCommentListAdapter extends BaseAdapter{

	/**
	 * Stored in ViewHolder.type so a recycled row can be checked: 0 marks a root comment row, 1 a
	 * child reply row.
	 */
	public static final int VIEW_TYPE_0		= 0;
	public static final int VIEW_TYPE_1		= 1;
	
	private Context context							= null;
	/**
	 * Set when a temporary root is added through addCommitItem or addCommitItemFirst; only
	 * addComment2FormVoListAndRemoveTemp clears it, and only once every temporary root has been
	 * matched.
	 */
	private boolean hasTempParent					= false;		//判断列表是否有临时评论数据
	private DisplayImageOptions options 			= null;
	/**
	 * Stays null until set or first added to, so every reader checks for null first.
	 */
	private List<Comment2FormVo> comment2FormVoList	= null;			//评论列表
	
	public VoiceInfoArticleCommentListAdapter(Context context){
		this.context = context;
		initDisplayImageOptions();
	}

	/**
	 * Shows the default head drawable while loading, caches in memory and on disk, honours EXIF
	 * orientation and fades images in over 300 ms.
	 */
	private void initDisplayImageOptions(){
		options = new DisplayImageOptions.Builder()
        	.showImageOnLoading(ResUtil.getResofR(context).getDrawable("regist_head_default"))
        	.cacheInMemory(true)	 //设置下载的图片是否缓存在内存中
        	.cacheOnDisk(true)  	 //设置下载的图片是否缓存在SD卡中
        	.considerExifParams(true)
        	.displayer(new FadeInBitmapDisplayer(300)) //图片渐入显示
        	.build();
	}
	
	@Override
	public boolean isEnabled(int viewType) {
		return true;
	}

	@Override
	public int getCount() {
		// One row per root plus one per child, e.g. roots with 2 and 0 children give 4; a null
		// list gives 0.
		int count = 0;
		if(comment2FormVoList != null) {
			for(Comment2FormVo comment : comment2FormVoList) {
				count++;
				List<CommentChild> commentChildList = comment.getChildList();
				if(commentChildList != null) {
					int size = commentChildList.size();
					for(int i = 0; i < size; i++) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Matches by id only and returns the stored root with its list index; the result is not marked
	 * as a child and carries no parent id. Returns null on null input or when no id matches.
	 */
	public CommentListItem findItemByComment(Comment2FormVo comment) {
		CommentListItem item = null;
		if(comment == null || comment2FormVoList == null) {
			return item;
		}else {
			for(int i = 0; i < comment2FormVoList.size(); i ++) {
				Comment2FormVo temp = comment2FormVoList.get(i);
				if(temp.getId().equals(comment.getId())){
					item = new CommentListItem();
					item.setComment(temp);
					item.setIndex(i);
					return item;
				}
			}
			return item;
		}
	}
	
	@Override
	public Object getItem(int position) {
		CommentListItem item = null;
		// Pre-incremented once per row visited, so it equals the flat position of the row being
		// examined, in the same order getCount counts. Example: roots A (children a0, a1) and B
		// give 0 → A, 1 → a0, 2 → a1 marked last child, 3 → B. A position past the end returns
		// null.
		int index = -1;
		if(comment2FormVoList != null) {
			for(int i = 0; i < comment2FormVoList.size(); i ++) {
				if(position == ++index ) {
					item = new CommentListItem();
					Comment2FormVo comment = comment2FormVoList.get(i);
					item.setComment(comment);
					item.setIndex(i);
					item.setRepleyParentsId(comment.getId());
					// Root rows are marked "0" and child rows "1"; the parent id is the root's id
					// in both cases.
					item.setIsRootReply("0");
				}else{
					Comment2FormVo comment = comment2FormVoList.get(i);
					List<CommentChild> commentChildList = comment.getChildList();
					if(commentChildList != null) {
						for(int j = 0; j < commentChildList.size(); j++) {
							if(position == ++index ) {
								item = new CommentListItem();
								item.setRepleyParentsId(comment.getId());
								item.setChildItem(true);
								item.setComment(comment2FormVoList.get(i));
								item.setIndex(i);
								item.setChildIndex(j);
								item.setCommentChild(commentChildList.get(j));
								if(j == commentChildList.size() - 1) {
									item.setLastChild(true);
								}else{
									item.setLastChild(false);
								}
								item.setIsRootReply("1");
								// Leaves the child loop; the check below then leaves the root
								// loop, so the first match is returned.
								break;
							}
						}
					}
				}
				if(item != null) {
					break;
				}
			}
		}
		return item;
	}

	/**
	 * Adds either a root from getCommitRoot, appended to the end, or, when there is no root, a
	 * child appended to the parent at item.getIndex(). When the list was still null only the root
	 * path runs, so a child item then returns false and leaves an empty list.
	 */
	public boolean addCommitItem(CommentListItem item) {
		boolean isAdded = false;
		Comment2FormVo rootComent = item.getCommitRoot();
		if(comment2FormVoList == null) {
			comment2FormVoList = new ArrayList<Comment2FormVo>();
			if(rootComent != null) {
				comment2FormVoList.add(rootComent);
				isAdded = true;
				if(rootComent.isTemp()) {
					hasTempParent = true;
				}
			}
		}else{
			if(rootComent != null) {
				comment2FormVoList.add(rootComent);
				isAdded = true;
				if(rootComent.isTemp()) {
					hasTempParent = true;
				}
			}else{
				CommentChild childComment = item.getCommitChild();
				// Only the upper bound of the index is checked; the parent's child list is created
				// if it is missing.
				if(childComment != null && item.getIndex() < comment2FormVoList.size()) {
					Comment2FormVo parent = comment2FormVoList.get(item.getIndex());
					List<CommentChild> childList = parent.getChildList();
					if(childList == null) {
						childList = new ArrayList<CommentChild>();
						parent.setChildList(childList);
					}
					childList.add(childComment);
					isAdded = true;
				} 
				
			}
		}
		
		return isAdded;
	}
	
	/**
	 * Same as addCommitItem except that a root goes to the front. Inserting there shifts every
	 * root index, so items built earlier by getItem no longer point at the same rows; children are
	 * still appended at the end of their parent's list.
	 */
	public boolean addCommitItemFirst(CommentListItem item) {
		boolean isAdded = false;
		Comment2FormVo rootComent = item.getCommitRoot();
		if(comment2FormVoList == null) {
			comment2FormVoList = new ArrayList<Comment2FormVo>();
			if(rootComent != null) {
				comment2FormVoList.add(rootComent);
				isAdded = true;
				if(rootComent.isTemp()) {
					hasTempParent = true;
				}
			}
		}else{
			if(rootComent != null) {
				comment2FormVoList.add(0, rootComent);
				isAdded = true;
				if(rootComent.isTemp()) {
					hasTempParent = true;
				}
			}else{
				CommentChild childComment = item.getCommitChild();
				if(childComment != null && item.getIndex() < comment2FormVoList.size()) {
					Comment2FormVo parent = comment2FormVoList.get(item.getIndex());
					List<CommentChild> childList = parent.getChildList();
					if(childList == null) {
						childList = new ArrayList<CommentChild>();
						parent.setChildList(childList);
					}
					childList.add(childComment);
					isAdded = true;
				} 
				
			}
		}
		return isAdded;
	}
	
	/**
	 * Works from the indexes stored in the item, so the item must have been built against the
	 * current list; otherwise a different row is removed. A child item removes only that reply,
	 * while a root item removes the root and all its children.
	 */
	public boolean removeItem(CommentListItem item) {
		boolean isRemove = false;
		if(comment2FormVoList != null && item.getIndex() < comment2FormVoList.size()){
			if(item.isChildItem()) {
				List<CommentChild> commentChildList = comment2FormVoList.get(item.getIndex()).getChildList();
				if(item.getChildIndex() < commentChildList.size()) {
					commentChildList.remove(item.getChildIndex());
					isRemove = true;
				}
			}else{
				comment2FormVoList.remove(item.getIndex());
				isRemove = true;
			}
		}
		return isRemove;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a root row and tags it with a type-0 holder; the layout and view ids are looked up by
	 * name through ResUtil.
	 */
	private View makeParentsView() {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.type = VIEW_TYPE_0;
		
		View convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("voice_information_detail_list_item2"),null);
		viewHolder.headerIV		= (ImageView) convertView.findViewById(ResUtil.getResofR(context).getId("header_iv"));
		viewHolder.nameTV 		= (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("name_tv"));
		viewHolder.datetimeTV 	= (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("datetime_tv"));
		viewHolder.contentTV 	= (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("content_tv"));
		
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	/**
	 * Builds a child row whose holder keeps only the content text and the two divider views.
	 */
	private View makeChildView() {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.type = VIEW_TYPE_1;
		
		View convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("voice_information_comment_list_item"),null);
		viewHolder.contentTV 	= (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("sub_comment_content_tv"));
		viewHolder.dividerFooter 	= convertView.findViewById(ResUtil.getResofR(context).getId("divider_footer"));
		viewHolder.dividerHeader 	= convertView.findViewById(ResUtil.getResofR(context).getId("divider_header"));
		
		
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	/**
	 * Reuses convertView only when its holder is type 0; otherwise a fresh root row is inflated.
	 */
	private View popupParentsView(CommentListItem item, View convertView) {
		ViewHolder viewHolder = null;
		if(convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
			if(viewHolder.type != VIEW_TYPE_0) {
				convertView = makeParentsView();
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}else{
			convertView = makeParentsView();
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Comment2FormVo parents = item.getComment();
		
		//用户头像
		if(parents.getUserId() != null) {
			// Clears the recycled image first so a reused row does not show the previous user's
			// avatar while the new one loads.
			viewHolder.headerIV.setImageDrawable(null);
			// The avatar URL is the server avatar base, the user id, ".jpg" and the suffix
			// returned by MyHomePageFragment.getTag.
			String url = ServerConfig.getAvatarUrl() + parents.getUserId() + ".jpg" + MyHomePageFragment.getTag(context);
			ImageLoader.getInstance().displayImage(url, viewHolder.headerIV, options, null);
		}else{
			viewHolder.headerIV.setImageResource(ResUtil.getResofR(context).getDrawable("regist_head_default"));
		}
		
		//用户名称
		viewHolder.nameTV.setText(parents.getNickname());
		//评论内容
		viewHolder.contentTV.setText(FaceConversionUtil.getInstace().getExpressionString(context, parents.getContent()));
		
		//创建时间
		try {
			
			 Date createDate = DateUtil.formatStrToDate(parents.getCreateTime());
			 Date now = new Date();
			
			 // Minutes since creation, rounded half up: 90 s gives 1.5 + 0.5 = 2, and 29 s gives
			 // about 0.98, which truncates to 0 and shows "刚刚".
			 long interval = (long)(((now.getTime()-createDate.getTime())/(60*1000.0))+ 0.5);
			 
			 String str;
			 if(interval < 1L) {
				 str = "刚刚";
			 }else if(interval < 60L){
				 str = interval + "分钟前";
			 }else if(interval < 1440L) {
				 if(createDate.getYear() == now.getYear() ) {
					 str = DateUtil.dateToStr(createDate, "HH:mm");
				 }else{
					 str = "昨天";
				 }
			 }else{
				 if(createDate.getYear() == now.getYear() )  {
					 str = DateUtil.dateToStr(createDate, "MM-dd");
				 }else{
					 str = DateUtil.dateToStr(createDate, "yyyy-MM-dd");
				 }
			 }
			 viewHolder.datetimeTV.setText(str);
		}catch(Exception e) {
			viewHolder.datetimeTV.setText("");
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private View popupChildView(CommentListItem item, View convertView) {
		ViewHolder viewHolder = null;
		if(convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
			// Reuses convertView only when its holder is type 1.
			if(viewHolder.type != VIEW_TYPE_1) {
				convertView = makeChildView();
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}else{
			convertView = makeChildView();
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		/*
		 *是不是最后一条子评论 
		 */
		if(item.isLastChild()) {
			viewHolder.dividerFooter.setVisibility(View.VISIBLE);
		}else{
			viewHolder.dividerFooter.setVisibility(View.GONE);
		}
		
		/*
		 * 是不是第一条子评论
		 */
		if(item.getChildIndex() == 0) {
			viewHolder.dividerHeader.setVisibility(View.VISIBLE);
		}else{
			viewHolder.dividerHeader.setVisibility(View.GONE);
		}
		
		SpannableString spannable = makeContentSpannable(item);
		FaceConversionUtil.getInstace().getExpressionString(context, spannable);
		viewHolder.contentTV.setText(spannable);
		
		return convertView;
	}
	
	/**
	 * Builds "name 回复 target : content time", recording the builder length after each segment so
	 * that segment covers the range from the previous end to its own. Example: "Li", " 回复 ", "Wu
	 * ", ": hi", " 5分钟前" end at 2, 6, 9, 13 and 18, giving spans [0,2) name style, [2,6) normal,
	 * [6,9) name, [9,13) normal and [13,18) time style.
	 */
	private SpannableString makeContentSpannable(CommentListItem item) {
		StringBuilder sb = new StringBuilder();
		
		int userSize	= 0;
		int repelySize	= 0;
		int toUserSize	= 0;
		int contentSize = 0;
		int creatDateSize = 0;
		
		TextAppearanceSpan userNameSpan 		= null;
		TextAppearanceSpan repleySpan 			= null;
		TextAppearanceSpan toUserNameSpan 		= null;
		TextAppearanceSpan contentSpan 			= null;
		TextAppearanceSpan creatDateSpan 		= null;
		
		CommentChild child = item.getCommentChild();
		
		//用户名称
		CommentUser user = child.getCommentUser();
		if(user != null && user.getNickname() != null && !"".equals(user.getNickname())){
			sb.append(user.getNickname());
			userNameSpan  = new TextAppearanceSpan(context,ResUtil.getResofR(context).getStyle("comment_list_name_style2"));
			userSize	= sb.length();
		}
		
		//回复用户名
		CommentUser toUser = child.getToCommentUser();
		// The reply label and target name appear only when the reply marks itself "1" and has a
		// target user; an empty target nickname keeps the label but drops the name.
		if(toUser != null && "1".equals(child.getIsRootReply())) {
			sb.append(" 回复 ");
			repleySpan  = new TextAppearanceSpan(context,ResUtil.getResofR(context).getStyle("comment_list_normal_style2"));
			repelySize	= sb.length();
			
			if(toUser.getNickname() != null && !"".equals(toUser.getNickname())){
				sb.append(toUser.getNickname() + " ");
				toUserNameSpan  = new TextAppearanceSpan(context,ResUtil.getResofR(context).getStyle("comment_list_name_style2"));
				toUserSize	= sb.length();
			}
			
		}
		
		//评论内容
		if(child.getContent() != null && !"".equals(child.getContent())){
			sb.append(": " + child.getContent());
			contentSpan  = new TextAppearanceSpan(context,ResUtil.getResofR(context).getStyle("comment_list_normal_style2"));
			contentSize	= sb.length();
		}
		
		String str = null;
		//创建时间
		try {
			
			 Date createDate = DateUtil.formatStrToDate(child.getCreateTime());
			 Date now = new Date();
			
			 // Same rounding and ranges as the root row's date.
			 long interval = (long)(((now.getTime()-createDate.getTime())/(60*1000.0))+ 0.5);
			 
			 
			 if(interval < 1L) {
				 str = "刚刚";
			 }else if(interval < 60L){
				 str = interval + "分钟前";
			 }else if(interval < 1440L) {
				 if(createDate.getYear() == now.getYear() ) {
					 str = DateUtil.dateToStr(createDate, "HH:mm");
				 }else{
					 str = "昨天";
				 }
			 }else{
				 if(createDate.getYear() == now.getYear() )  {
					 str = DateUtil.dateToStr(createDate, "MM-dd");
				 }else{
					 str = DateUtil.dateToStr(createDate, "yyyy-MM-dd");
				 }
			 }
			 // The leading space separates the date from the preceding text.
			 str = " " + str;
		}catch(Exception e) {
			
			// On failure str stays null and the date segment is simply left out.
			e.printStackTrace();
		}
		
		if(str != null) {
			sb.append(str);
			creatDateSpan  = new TextAppearanceSpan(context,ResUtil.getResofR(context).getStyle("comment_list_time_style"));
			creatDateSize = sb.length();
		}
		// Start of the next span; a skipped segment does not move it, so with no nickname the next
		// span starts at 0.
		int index = 0;
		String text = sb.toString();
		// Prints the assembled text and every segment boundary to standard output.
		System.out.println("dfefefef,text=" + text + ",length=" + text.length() + ",userSize=" + userSize + ",repelySize=" + repelySize + ",toUserSize=" + toUserSize + ",contentSize=" + contentSize + ",creatDateSize=" + creatDateSize);
			
		SpannableString spannable = new SpannableString(sb.toString());
		if(userNameSpan != null){
			spannable.setSpan(userNameSpan, index, userSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = userSize;
		}
		if(repleySpan != null){
			spannable.setSpan(repleySpan, index, repelySize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = repelySize;
		}
		if(toUserNameSpan != null){
			spannable.setSpan(toUserNameSpan, index, toUserSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = toUserSize;
		}
		if(contentSpan != null){
			spannable.setSpan(contentSpan, index, contentSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = contentSize;
		}
		if(creatDateSpan != null){
			spannable.setSpan(creatDateSpan, index, creatDateSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return spannable;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The flat position is resolved through getItem, which decides between a child row and a
		// root row.
		CommentListItem item = (CommentListItem)getItem(position);
		return item.isChildItem() ? popupChildView(item,convertView) : popupParentsView(item,convertView);
	}
	
	/**
	 * Holds both rows' views; type defaults to 0, root rows fill the image and three text views,
	 * and child rows fill contentTV and the two dividers.
	 */
	private static final class ViewHolder {
		private int type		= VIEW_TYPE_0;
		
		private ImageView headerIV = null;
		private TextView nameTV = null;
		private TextView datetimeTV = null;
		private TextView contentTV = null;
		private View  dividerFooter = null;
		private View  dividerHeader = null;
		
		
	}

	public List<Comment2FormVo> getComment2FormVoList() {
		return comment2FormVoList;
	}

	/**
	 * Keeps the caller's list itself, so later adds and removals change that same list.
	 */
	public void setComment2FormVoList(List<Comment2FormVo> comment2FormVoList) {
		this.comment2FormVoList = comment2FormVoList;
	}
	
	public void addComment2FormVoList(List<Comment2FormVo> comment2FormVoList) {
		if(this.comment2FormVoList == null) {
			this.comment2FormVoList = new ArrayList<Comment2FormVo>();
		}
		// Appends as given, with no check for ids already in the list.
		this.comment2FormVoList.addAll(comment2FormVoList);
	}
	
	/**
	 * Walks backward so each removal leaves the indices still to be visited unchanged. A temporary
	 * root whose id is in the new list is dropped because the new list brings its server copy; an
	 * unmatched one stays and keeps hasTempParent set.
	 */
	public boolean addComment2FormVoListAndRemoveTemp(List<Comment2FormVo> newCommentList) {
		boolean isUpdate = true;
		if(comment2FormVoList == null) {
			comment2FormVoList = new ArrayList<Comment2FormVo>();
			comment2FormVoList.addAll(newCommentList);
		}else{
			if(hasTempParent) {
				int size = comment2FormVoList.size();
				int tempSize = size;
				boolean isRemoveAllTemp = true;
				while(size > 0) {
					--size;
					Comment2FormVo item = comment2FormVoList.get(size);
					if(item.isTemp()) {
						if(isCommentIsInList(newCommentList, item)) {
							comment2FormVoList.remove(size);
						}else{
							isRemoveAllTemp = false;
						}
					}
				}
				if(isRemoveAllTemp) {
					hasTempParent = false;
				}
				// Returns false only when the list ended up empty and held as many rows as arrive,
				// e.g. two temporary roots replaced by the same two from the server. The new list
				// is still appended, and the result is true whenever no temporary root was
				// tracked.
				if(comment2FormVoList.size() == 0 && tempSize == newCommentList.size()) {
					isUpdate = false;
				}
			}
			comment2FormVoList.addAll(newCommentList);
		}
		return isUpdate;
	}
	
	/**
	 * Drops every existing root whose id appears in the new list, then appends the new list.
	 * Returns false when the number removed equals the new list's size, e.g. reloading three
	 * comments already shown removes three and returns false.
	 */
	public boolean addComment2FormVoListAndRemove(List<Comment2FormVo> newCommentList) {
		boolean isUpdate = true;
		if(comment2FormVoList == null) {
			comment2FormVoList = new ArrayList<Comment2FormVo>();
			comment2FormVoList.addAll(newCommentList);
		}else{
			int size = comment2FormVoList.size();
			int removeCount = 0;
			while(size > 0) {
				--size;
				Comment2FormVo item = comment2FormVoList.get(size);
				if(isCommentIsInList(newCommentList, item)) {
					comment2FormVoList.remove(size);
					++removeCount;
				}
			}
			if(removeCount == newCommentList.size()) {
				isUpdate = false;
			}
			comment2FormVoList.addAll(newCommentList);
		}
		return isUpdate;
	}
	
	/**
	 * Linear scan comparing ids, so a merge costs existing size times new size.
	 */
	private boolean isCommentIsInList(List<Comment2FormVo> commentList, Comment2FormVo comment) {
		boolean isIn = false;
		for(Comment2FormVo temp : commentList) {
			if(comment.getId().equals(temp.getId())) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}
	
	/**
	 * Drops every temporary root, walking backward for the same index reason; hasTempParent is
	 * left as it was.
	 */
	public void removeTempComment2Form() {
		if(comment2FormVoList != null) {
			int size = comment2FormVoList.size();
			while(size > 0) {
				--size;
				Comment2FormVo item = comment2FormVoList.get(size);
				if(item.isTemp()) {
					comment2FormVoList.remove(size);
				}
			}
		}
	}
	
	/**
	 * Removes the first root with this id; breaking right after the removal keeps the loop from
	 * reading past the shortened list. Child replies are not searched.
	 */
	public boolean removeComment2FormById(String id) {
		boolean isDelete = false;
		if(comment2FormVoList != null) {
			int size = comment2FormVoList.size();
			for(int i = 0; i < size; i ++) {
				Comment2FormVo item = comment2FormVoList.get(i);
				if(id.equals(item.getId())){
					isDelete = true;
					comment2FormVoList.remove(i);
					break;
				}
			}
		}
		return isDelete;
	}
	
	/**
	 * Appends one root without checking its id or updating hasTempParent.
	 */
	public void addComment2FormVo(Comment2FormVo comment2FormVo) {
		if(comment2FormVoList == null) {
			comment2FormVoList = new ArrayList<Comment2FormVo>();
		}
		comment2FormVoList.add(comment2FormVo);
	}
}
