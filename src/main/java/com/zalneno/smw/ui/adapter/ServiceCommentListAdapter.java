/*
 * Presents a two-level comment thread in an Android list by flattening root comments
 * (ServiceCommentResponse) and their child replies (ServiceCommentChild) into one run of rows,
 * where each root is followed directly by its own children. getCount and getItem walk that same
 * order, and getItem wraps each row in a ServiceCommentListItem carrying the root index, the child
 * index and a last-child flag. getView uses that item to pick and fill either a root layout or a
 * child layout. The root list comment2FormVoList is shared state that every add, remove and merge
 * method edits in place. hasTempParent records whether temporary roots were added, so a later
 * merge can drop them once copies with the same id arrive; no method here notifies the list of
 * changes.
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

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.emoji.FaceConversionUtil;
import com.zalneno.smw.model.ServiceCommentChild;
import com.zalneno.smw.model.ServiceCommentListItem;
import com.zalneno.smw.model.ServiceCommentResponse;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceCommentListAdapter extends BaseAdapter {
	
	private Context context = null;
	/**
	 * Becomes true whenever a root whose isTemp() is true is added through addCommitItem or
	 * addCommitItemFirst. Only addComment2FormVoListAndRemoveTemp clears it, and only when every
	 * temp root it finds is matched by id in the incoming list.
	 */
	private boolean hasTempParent=false; 	
	/**
	 * Tag values stored in ViewHolder.type so a recycled row can be told apart: 0 is the root
	 * layout and 1 is the child reply layout.
	 */
	public static final int VIEW_TYPE_0 = 0;
	public static final int VIEW_TYPE_1 = 1;
	private DisplayImageOptions options = null;
	
	/**
	 * Root comments in display order, null until first set or added to. It is the very list object
	 * passed to setComment2FormVoList, so edits made here also change the caller's list.
	 */
	private List<ServiceCommentResponse> comment2FormVoList = null;
	
	public ServiceCommentListAdapter(Context context){
		this.context = context;
		initDisplayImageOptions();
	}
	
	/**
	 * Avatar load settings: show the default head drawable while loading, cache in memory and on
	 * disk, honour EXIF orientation, and fade in over 300 ms. Built once per adapter and reused
	 * for every row.
	 */
	private void initDisplayImageOptions(){
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(ResUtil.getResofR(context).getDrawable("regist_head_default"))
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();		
	}
	
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public int getCount() {
		
		// The count is the number of roots plus every child list size, and it must agree with
		// getItem's walk. Example: root A with 2 children and root B with a null child list gives
		// 1+2+1 = 4 rows: A, A's child 0, A's child 1, B.
		int count = 0;
		
		if( comment2FormVoList != null ){
			
			for(ServiceCommentResponse comment: comment2FormVoList){
				
				count++;
				
				List<ServiceCommentChild> childList = comment.getChildList();
				if(childList !=null ){
					
					int size = childList.size();
					
					for (int i = 0 ; i < size ; i++ ){
						count++;
					}
					
				}
				
			}
		}
		
		return count;
	}
	
	/**
	 * 通过被回复的评论查找当前需要回复的父评论item
	 * 
	 * @param comment 当前最上层被回复评论
	 * @return 父评论item
	 */
	public ServiceCommentListItem findItemByComment(ServiceCommentResponse comment){
		
		// Matches by id, not by reference, so a fresh copy of the same root still finds its slot.
		// The returned item holds only the root and its index, with child fields and reply parent
		// id unset. Returns null for a null comment, an unset list or no match.
		ServiceCommentListItem item = null;
		
		if( comment == null || comment2FormVoList == null){
			return item;
		}

		for(int i = 0 ; i < comment2FormVoList.size(); i++){
			ServiceCommentResponse temp = comment2FormVoList.get(i);
			if( temp.getId().equals(comment.getId()) ){
				item = new ServiceCommentListItem();
				item.setComment(temp);
				item.setIndex(i);
				break;
			}
		}
		
		return item;
	}

	
	@Override
	public Object getItem(int position) {
		
		ServiceCommentListItem item = null;
		// index counts flattened rows during the walk; starting at -1 makes the first root row 0.
		int index = -1;
		
		if( comment2FormVoList != null ){
			for(int i = 0 ; i < comment2FormVoList.size(); i++){
				
				index++;
				// A root row: the reply parent is the root's own id and isRootReply is "0".
				if( position == index ){
					item = new ServiceCommentListItem();
					
					ServiceCommentResponse comment = comment2FormVoList.get(i);
					item.setComment(comment);
					item.setIndex(i);
					item.setRepleyParentsId(comment.getId());
					item.setIsRootReply("0");
					break;
				}
				
				ServiceCommentResponse comment = comment2FormVoList.get(i);
				
				List<ServiceCommentChild> commentChildList = comment.getChildList();
				if( commentChildList != null ){
					for ( int j = 0; j < commentChildList.size() ; j++){
						
						index++;
						// A child row carries both the root (index i) and the child (childIndex
						// j); isRootReply is "1" and the reply parent id is still the root's id.
						// Example: with A having two children, position 2 gives i=0, j=1 and
						// lastChild true.
						if( position == index ){
							item = new ServiceCommentListItem();
							item.setRepleyParentsId(comment.getId());
							item.setChildItem(true);
							item.setComment(comment2FormVoList.get(i));
							item.setIndex(i);
							item.setChildIndex(j);
							item.setCommentChild( commentChildList.get(j) );
							if(j==commentChildList.size()-1){
								item.setLastChild(true);
							}
							else
							{
								item.setLastChild(false);
							}
							item.setIsRootReply("1");
							break;
						}
						
					}
				}

				// The inner break only leaves the child loop, so this check stops the outer walk
				// too. A position at or beyond getCount ends the walk with null.
				if( item != null ){
					break;
				}
				
			}
		}
		
		return item;
	}

	/**
	 * A root from getCommitRoot goes to the end of the list; otherwise getCommitChild is appended
	 * to the children of the root at item.getIndex(), creating that child list if absent. Returns
	 * false when nothing was added, such as no root and no child, an index past the end, or a
	 * child while the list is unset.
	 */
	public boolean addCommitItem(ServiceCommentListItem item){
		
		boolean isAdded = false;
		
		ServiceCommentResponse rootComent = item.getCommitRoot();
		// With no list yet only a root can be added; a child commit is dropped because there is no
		// parent to attach it to.
		if( comment2FormVoList == null ){
			comment2FormVoList = new ArrayList<ServiceCommentResponse>();
			if( rootComent != null ){
				comment2FormVoList.add(rootComent);
				isAdded = true;
				if( rootComent.isTemp()  ){
					hasTempParent = true;
				}
			}
		}else{
			
			
			if( rootComent != null ){
				comment2FormVoList.add(rootComent);
				isAdded = true;
				
				if( rootComent.isTemp()  ){
					hasTempParent  = true;
				}
			}
			else
			{
				
				ServiceCommentChild childComment = item.getCommitChild();
				
				if( childComment != null && item.getIndex() < comment2FormVoList.size() ){
					ServiceCommentResponse parent = comment2FormVoList.get(item.getIndex());
					List<ServiceCommentChild> childList = parent.getChildList();
					if( childList == null ){
						childList = new ArrayList<ServiceCommentChild>();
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
	 * Same as addCommitItem except that a root is inserted at position 0 when the list exists.
	 * That shift moves every later root index up by one, so items built earlier by getItem no
	 * longer point at the same roots. Child replies are still appended after their root's other
	 * children.
	 */
	public boolean addCommitItemFirst(ServiceCommentListItem item){
		
		boolean isAdded = false;
		
		ServiceCommentResponse rootComent = item.getCommitRoot();
		if( comment2FormVoList == null ){
			comment2FormVoList = new ArrayList<ServiceCommentResponse>();
			if( rootComent != null ){
				comment2FormVoList.add(rootComent);
				isAdded = true;
				if( rootComent.isTemp()  ){
					hasTempParent = true;
				}
			}
		}else{
			
			
			if( rootComent != null ){
				comment2FormVoList.add(0,rootComent);
				isAdded = true;
				
				if( rootComent.isTemp()  ){
					hasTempParent  = true;
				}
			}
			else
			{
				
				ServiceCommentChild childComment = item.getCommitChild();
				
				if( childComment != null && item.getIndex() < comment2FormVoList.size() ){
					ServiceCommentResponse parent = comment2FormVoList.get(item.getIndex());
					List<ServiceCommentChild> childList = parent.getChildList();
					if( childList == null ){
						childList = new ArrayList<ServiceCommentChild>();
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
	 * Removes the row an item from getItem describes: a child by childIndex within its root's
	 * children, otherwise the whole root along with its children. The indices are those captured
	 * when the item was built, so it must be used before other edits shift them.
	 */
	public boolean removeItem(ServiceCommentListItem item){
		
		boolean isRemove = false;
		if( comment2FormVoList != null && item.getIndex() < comment2FormVoList.size() ){
			
			if( item.isChildItem() ){
				List<ServiceCommentChild> commentChildList = comment2FormVoList.get(item.getIndex()).getChildList();
				if( item.getChildIndex() < commentChildList.size() ){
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
	
	
	/**
	 * The id is just the flattened position, so ids change whenever rows are inserted or removed
	 * above.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Inflates the root layout, looking up layout and view ids by name through ResUtil, and stores
	 * the found views in a type 0 holder set as the view's tag.
	 */
	private View makeParentsView(){
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.type = VIEW_TYPE_0;
		
		View convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("voice_information_detail_list_item2"), null);
		
		viewHolder.headerIV = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("header_iv"));
		viewHolder.nameTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("name_tv"));
		viewHolder.datetimeTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("datetime_tv"));
		viewHolder.contentTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("content_tv"));
		
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	/**
	 * Inflates the child reply layout; its holder fills only contentTV and the two dividers,
	 * leaving avatar, name and date null.
	 */
	private View makeChildView(){
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.type = VIEW_TYPE_1;
		
		View convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("voice_information_comment_list_item"), null);
		
		viewHolder.contentTV = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("sub_comment_content_tv"));
		viewHolder.dividerFooter= convertView.findViewById(ResUtil.getResofR(context).getId("divider_footer"));
		viewHolder.dividerHeader= convertView.findViewById(ResUtil.getResofR(context).getId("divider_header"));
		
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	private View popupParentsView(ServiceCommentListItem item,View convertView){
		ViewHolder viewHolder = null;
		
		// A recycled view may belong to the other row kind, whose holder lacks the needed views,
		// so a fresh root view is inflated instead.
		if( convertView != null ){
			viewHolder = (ViewHolder)convertView.getTag();
			if( viewHolder.type !=  VIEW_TYPE_0){
				convertView = makeParentsView();
				viewHolder = (ViewHolder)convertView.getTag();
			}
		}
		else{
			convertView = makeParentsView();
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		ServiceCommentResponse parents = item.getComment();
		if( parents.getUserId() != null ){		
			// Clearing first keeps a recycled row from showing the previous user's avatar while
			// the new one loads.
			viewHolder.headerIV.setImageDrawable(null);
			// The URL is the server avatar base, the user id, ".jpg", then whatever
			// MyHomePageFragment.getTag returns for this context. Without a user id the default
			// head drawable is set directly.
			String url =ServerConfig.getAvatarUrl()+ parents.getUserId() +".jpg"+MyHomePageFragment.getTag(context);
			ImageLoader.getInstance().displayImage(url, viewHolder.headerIV, options, null);
			
		}else{
			viewHolder.headerIV.setImageResource(ResUtil.getResofR(context).getDrawable("regist_head_default"));
		}
		viewHolder.nameTV.setText(parents.getNickname());
		viewHolder.contentTV.setText(FaceConversionUtil.getInstace().getExpressionString(context, parents.getContent()));
		
		String dateStr = null;
		try{
			Date createDate = DateUtil.formatStrToDate(parents.getCreateTime());
			Date now = new Date();
			
			// Minutes since creation, rounded to nearest by adding 0.5 before truncating. 29 s
			// gives 0.48+0.5, truncated to 0, shown as the fixed just-now label; 90 s gives
			// 1.5+0.5 = 2, shown as "2分钟前".
			long interval  = (long)( (now.getTime() - createDate.getTime()) / (1000*60d) + 0.5  );
			
			if( interval < 1){ 
				dateStr = "刚刚";
				
			}else if( interval < 60 ){
				dateStr = ( interval ) + "分钟前";

			} else if( interval < 24 * 60 ){
				
				// Within 24 hours, HH:mm is shown when the creation date falls in the same
				// calendar year as now, otherwise a fixed day label. Older comments get MM-dd in
				// the same year and yyyy-MM-dd otherwise.
				if( createDate.getYear() == now.getYear() ){
					dateStr = DateUtil.dateToStr(createDate, "HH:mm");
					
				} else{
					dateStr = "昨天";
				}
				
			}else{
				if( createDate.getYear() == now.getYear() ){
					dateStr = DateUtil.dateToStr(createDate, "MM-dd");
				} else{
					dateStr = DateUtil.dateToStr(createDate, "yyyy-MM-dd");
				}
			}
			viewHolder.datetimeTV.setText(dateStr);
			
		}catch(Exception e){
			// Any exception while parsing or formatting the creation time leaves the date blank
			// rather than failing the row.
			viewHolder.datetimeTV.setText("");
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private View popupChildView(ServiceCommentListItem item,View convertView){
		ViewHolder viewHolder = null;
		
		if( convertView != null ){
			viewHolder = (ViewHolder)convertView.getTag();
			if( viewHolder.type !=  VIEW_TYPE_1){
				convertView = makeChildView();
				viewHolder = (ViewHolder)convertView.getTag();
			}
		}else{
			convertView = makeChildView();
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The footer divider shows only under a root's last reply and the header divider only
		// above its first, framing the replies as one block.
		if( item.isLastChild() ){
			viewHolder.dividerFooter.setVisibility(View.VISIBLE);
		}else{
			viewHolder.dividerFooter.setVisibility(View.GONE);
		}
		
		if( item.getChildIndex()==0 ){
			viewHolder.dividerHeader.setVisibility(View.VISIBLE);
		}else{
			viewHolder.dividerHeader.setVisibility(View.GONE);
		}
		
		 SpannableString spannable = makeContentSpannable(item);
         
         FaceConversionUtil.getInstace().getExpressionString(context, spannable );
         viewHolder.contentTV.setText(spannable);
		return convertView;
	}
	
	/**
	 * Builds the reply line from up to five consecutive segments: nickname, " 回复 " plus the target
	 * nickname (only when the child's level is "2"), ": " plus content, then a space and the
	 * relative time. Each size variable records sb's length right after its segment, so each span
	 * runs from the previous recorded end to its own. Example: nickname "Ann", level "2", target
	 * "Bo", content "hi" gives ends 3, 7, 10 and 14, then the date runs to the end. Skipped
	 * segments leave their span null.
	 */
	private SpannableString makeContentSpannable(ServiceCommentListItem item){
		StringBuilder sb = new StringBuilder();
		
		int userSize = 0;
		TextAppearanceSpan userNameSpan = null;
		
		int repelySize = 0;
		TextAppearanceSpan repleySpan = null;
		
		int toUserSize = 0;
		TextAppearanceSpan toUserNameSpan = null;
		
		int contentSize = 0;
		TextAppearanceSpan contentSpan = null;
		
		int creatDateSize = 0;
		TextAppearanceSpan creatDateSpan = null;
		
		item.getComment();
		ServiceCommentChild child = item.getCommentChild();
		
		String nickname = child.getNickname();
		child.getUserId();
		
		if( nickname  != null && !"".equals(nickname) ){
			sb.append(nickname);
			userNameSpan	 = new TextAppearanceSpan(context, 
					ResUtil.getResofR(context).getStyle("comment_list_name_style2"));
			userSize = sb.length();
		}
		
		String toNickname = child.getToNickname();
		child.getToUserId();
		
		if( "2".equals(child.getLevel()) ){
			sb.append(" 回复 ");
			repleySpan	 = new TextAppearanceSpan(context, 
					ResUtil.getResofR(context).getStyle("comment_list_normal_style2"));
			repelySize = sb.length();
			
			if(  toNickname != null && !"".equals(toNickname) ){
				sb.append( toNickname + " " );
				toUserNameSpan	 = new TextAppearanceSpan(context, 
						ResUtil.getResofR(context).getStyle("comment_list_name_style2"));
				toUserSize = sb.length();
			}
		}

		if( child.getContent() != null && !"".equals(child.getContent()) ){
			sb.append(": " + child.getContent() );
			contentSpan	 = new TextAppearanceSpan(context, 
					ResUtil.getResofR(context).getStyle("comment_list_normal_style2"));
			contentSize = sb.length();
		}
		
		String dateStr = null;
		// Same relative-time rules as the root row; the leading space separates the time from the
		// content. On any exception dateStr stays null and no date segment is added.
		try{
			Date createDate = DateUtil.formatStrToDate(child.getCreateTime());
			Date now = new Date();
			
			long interval  = (long)( (now.getTime() - createDate.getTime()) / (1000*60d) + 0.5  );
			
			if( interval < 1){ 
				dateStr = "刚刚";
				
			}else if( interval < 60 ){
				dateStr = ( interval ) + "分钟前";
			} else if( interval < 24 * 60 ){
				if( createDate.getYear() == now.getYear() ){
					dateStr = DateUtil.dateToStr(createDate, "HH:mm");
				} else{
					dateStr = "昨天";
				}
			}else{
				if( createDate.getYear() == now.getYear() ){
					dateStr = DateUtil.dateToStr(createDate, "MM-dd");
				} else{
					dateStr = DateUtil.dateToStr(createDate, "yyyy-MM-dd");
				}
			}
			dateStr = " "+dateStr;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if( dateStr != null ){
			sb.append( dateStr );
			creatDateSpan	 = new TextAppearanceSpan(context, 
					ResUtil.getResofR(context).getStyle("comment_list_time_style"));
			creatDateSize = sb.length();
		}
		String text = sb.toString();
		System.out.println("dfefefef,text="+text+",length="+text.length()
				+",userSize="+userSize+",repelySize="+repelySize
				+",toUserSize="+toUserSize
				+",contentSize="+contentSize+",creatDateSize="+creatDateSize);
        SpannableString spannable =  new SpannableString(sb.toString());
        
        // start trails the end of the last applied span, so segments never overlap and a missing
        // segment lets the next span begin where the last present one ended.
        int start = 0;
        if( userNameSpan != null ){
        	spannable.setSpan(userNameSpan, start , userSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	start = userSize;
        }
        
        if( repleySpan != null ){
        	spannable.setSpan(repleySpan, start , repelySize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	start = repelySize;
        }
        
        if( toUserNameSpan != null ){
        	spannable.setSpan(toUserNameSpan, start , toUserSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	start = toUserSize;
        }
        
        if( contentSpan != null ){
        	spannable.setSpan(contentSpan, start , contentSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	start = contentSize;
        }
        
        if( creatDateSpan != null ){
        	spannable.setSpan(creatDateSpan, start , creatDateSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return spannable;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// getItem rebuilds the row description by walking from the first root, so each call costs
		// time in proportion to the rows before position.
		ServiceCommentListItem item = (ServiceCommentListItem)getItem(position);
		
		return item.isChildItem()? popupChildView(item, convertView):
			popupParentsView(item, convertView);
	}



	public List<ServiceCommentResponse> getComment2FormVoList() {
		return comment2FormVoList;
	}


	/**
	 * Stores the caller's list itself, not a copy; hasTempParent is left unchanged.
	 */
	public void setComment2FormVoList(List<ServiceCommentResponse> comment2FormVoList) {
		this.comment2FormVoList = comment2FormVoList;
	}
	
	/**
	 * Appends every given root to the end without checking ids for duplicates.
	 */
	public void addComment2FormVoList(List<ServiceCommentResponse> comment2FormVoList) {
		if( this.comment2FormVoList == null ){
			this.comment2FormVoList = new ArrayList<ServiceCommentResponse>(); 
		}
		this.comment2FormVoList.addAll(comment2FormVoList);
	}	
	

	/**
	 * Merges a fresh batch: when temp roots exist, each one whose id appears in newCommentList is
	 * dropped so the incoming copy takes its place, then the whole new list is appended. Returns
	 * false only when temp removal emptied the list and the old size equals the new list's size;
	 * an unset list returns true.
	 */
	public boolean addComment2FormVoListAndRemoveTemp(List<ServiceCommentResponse> newCommentList) {
		boolean isUpdate=true;
		if( comment2FormVoList == null ){
			comment2FormVoList = new ArrayList<ServiceCommentResponse>(); 
			comment2FormVoList.addAll(newCommentList);
		}else{
			
			if ( hasTempParent ){
				
				int size = comment2FormVoList.size();
				int tempSize = size;
				boolean isRemoveAllTemp = true;
				// Walks from the end so removing at size never shifts entries still to be visited.
				while( size > 0){
					size--;
					ServiceCommentResponse item = comment2FormVoList.get(size);
					if(item.isTemp()){
						
						if( isCommentIsInList(newCommentList,item) ){
							comment2FormVoList.remove(size);
							
						}else{
							isRemoveAllTemp  = false;
						}
					}
				}
				
				if( isRemoveAllTemp ){
					hasTempParent = false;
				}
				
				if( comment2FormVoList.size() == 0 && tempSize == newCommentList.size() ){
					isUpdate=false;
				}
			}
			
			comment2FormVoList.addAll(newCommentList);
				
		}
		
		return isUpdate;
	}
	
	/**
	 * Removes existing roots that share an id with an incoming one, then appends the whole
	 * incoming list, so replaced roots move to the tail. Returns false when the number removed
	 * equals the incoming count. Example: existing [A, B, C] and incoming [B, C] removes C and B,
	 * 2 equals 2, returns false, and the list is again [A, B, C].
	 */
	public boolean addComment2FormVoListAndRemove(List<ServiceCommentResponse> newCommentList) {

		boolean isUpdate=true;
		
		if( comment2FormVoList == null ){
			comment2FormVoList = new ArrayList<ServiceCommentResponse>(); 
			comment2FormVoList.addAll(newCommentList);
		}else{

			int size = comment2FormVoList.size();
			int removeCount = 0; 
			while( size > 0){
				size--;
				ServiceCommentResponse item = comment2FormVoList.get(size);
				if( isCommentIsInList(newCommentList,item) ){
					comment2FormVoList.remove(size);
					removeCount++;
				}
			}
			
			if( removeCount == newCommentList.size() ){
				isUpdate=false;
			}
				
			comment2FormVoList.addAll(newCommentList);
				
		}
		
		return isUpdate;
	}
	

	/**
	 * Linear scan by id, with the checked comment's id as the receiver of equals.
	 */
	private boolean isCommentIsInList(List<ServiceCommentResponse> commentList,ServiceCommentResponse comment){
		
		boolean isIn=false;
		
		for(ServiceCommentResponse temp: commentList){
			if( comment.getId().equals(temp.getId()) ){
				isIn = true;
				break;
			}
		}
		
		return isIn;
	}

	/**
	 * Drops every temp root, scanning backward so removals skip nothing; hasTempParent keeps its
	 * value.
	 */
	public void removeTempComment2Form() {
		if( comment2FormVoList != null ){
			int size = comment2FormVoList.size();
			while( size > 0){
				size--;
				ServiceCommentResponse item = comment2FormVoList.get(size);
				if(item.isTemp()){
					comment2FormVoList.remove(size);
				}
			}
				
		}
		
	}


	/**
	 * Removes only the first root whose id equals id and stops at once, so the loop never reads
	 * past the shortened list.
	 */
	public boolean removeComment2FormById(String id) {
		boolean isDelete=false;
		if( comment2FormVoList != null ){
			int size = comment2FormVoList.size();
			for(int i = 0 ; i < size ; i++){
				ServiceCommentResponse item = comment2FormVoList.get(i);
				if(id.equals(item.getId())){
					isDelete=true;
					comment2FormVoList.remove(i);
					break;
				}
			}
				
		}
		return isDelete;
	}


	/**
	 * Appends one root, creating the list if unset; hasTempParent is not touched even for a temp
	 * root.
	 */
	public void addComment2FormVo(ServiceCommentResponse comment2FormVo) {
		
		if( this.comment2FormVoList == null ){
			this.comment2FormVoList = new ArrayList<ServiceCommentResponse>(); 
		}
		this.comment2FormVoList.add(comment2FormVo);
	}

	/**
	 * Cached views of one row plus its type, stored as the row view's tag so a recycled row skips
	 * findViewById.
	 */
	private static final class ViewHolder{
		private int type = 0;
		
		private ImageView headerIV = null;
		private TextView nameTV = null;
		private TextView datetimeTV = null;
		private TextView contentTV = null;
		
		private View dividerFooter = null;
		private View dividerHeader = null;
		
		
	}
	
}
