/*
 * Models a service-group reply as a list of GroupResponse items. Each item describes a service
 * entry with content, display, navigation and subscription fields, optional child items in
 * contents and optional payInfo entries. GroupResponse reports slidetype as its view style through
 * getServiceViewStyle. Its equals compares most fields, so nested contents lists compare
 * recursively.
 */
package com.zalneno.smw.model;

import com.zalneno.smw.service.module.CachedGroupView;
import com.zalneno.smw.utils.CommonUtil;

import java.util.List;

public class QueryServiceGroupResponse {
	
     /**
      * Static nested and a subclass of CachedGroupView.ServiceViewStyle, so each item can be used
      * wherever that type is expected.
      */
     public static class GroupResponse extends CachedGroupView.ServiceViewStyle{	
		public String contentId;
		public String contentDesc;
		public String contentName;
		public String contentUrl;
		public String contentOrder;
		public String contentImage;
		public String contentType;
		public String isGroup;
		/**
		 * getServiceViewStyle returns this value as the item's view style.
		 */
		public int    slidetype;
		public String slidetypeCode;
		public int contentShowNum;// 热门服务组件显示数量
		public int navigation;//服务导航值
		public int accessAuthority;
		
		public String serviceProvider;
		public String superState;//开通状态
		public String serviceSuperDes;
		public String serviceSuperUrl;
		public String serviceSuperImage;
		public String serviceSuperNav;
		public String serviceSuperShareDes;
		
		/**
		 * Selection state only: equals ignores it, just as it ignores contentDesc, contentType and
		 * slidetypeCode.
		 */
		public boolean isSelect = false;
		/**
		 * Child items of the same type, forming a tree; comparing two items compares these lists,
		 * which in turn calls equals on each child.
		 */
		public List<GroupResponse> contents;
		
		public List<PayDetailListResponse.PayServiceModel> payInfo;
		
		@Override
		public int getServiceViewStyle()
		{
			return this.slidetype;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			GroupResponse other = (GroupResponse) obj;
			// The int fields are checked first with plain comparisons, before the nullable string
			// and list fields.
			if(slidetype != other.slidetype)
				return false;
			if(accessAuthority != other.accessAuthority)
				return false;
			if(contentShowNum != other.contentShowNum)
				return false;
			
			if (!CommonUtil.equals(payInfo, other.payInfo))
                return false;
			
			// Each nullable field follows the same pattern: two nulls match, a null against a
			// non-null differs, and otherwise String or List equals decides.
			if (contentId == null) {
				if (other.contentId != null)
					return false;
			} else if (!contentId.equals(other.contentId))
				return false;
			if (contentImage == null) {
				if (other.contentImage != null)
					return false;
			} else if (!contentImage.equals(other.contentImage))
				return false;
			if (contentName == null) {
				if (other.contentName != null)
					return false;
			} else if (!contentName.equals(other.contentName))
				return false;
			if (contentOrder == null) {
				if (other.contentOrder != null)
					return false;
			} else if (!contentOrder.equals(other.contentOrder))
				return false;
			if (contentUrl == null) {
				if (other.contentUrl != null)
					return false;
			} else if (!contentUrl.equals(other.contentUrl))
				return false;
			// List.equals compares children pairwise by position, so two groups with the same
			// children in a different order are not equal.
			if (contents == null) {
				if (other.contents != null)
					return false;
			} else if (!contents.equals(other.contents))
				return false;
			if (isGroup == null) {
				if (other.isGroup != null)
					return false;
			} else if (!isGroup.equals(other.isGroup))
				return false;
			if(navigation != other.navigation)
				return false;
			if (serviceProvider == null) {
				if (other.serviceProvider != null)
					return false;
			} else if (!serviceProvider.equals(other.serviceProvider))
				return false;
			if (superState == null) {
				if (other.superState != null)
					return false;
			} else if (!superState.equals(other.superState))
				return false;
			if (serviceSuperDes == null) {
				if (other.serviceSuperDes != null)
					return false;
			} else if (!serviceSuperDes.equals(other.serviceSuperDes))
				return false;
			if (serviceSuperUrl == null) {
				if (other.serviceSuperUrl != null)
					return false;
			} else if (!serviceSuperUrl.equals(other.serviceSuperUrl))
				return false;
			if (serviceSuperImage == null) {
				if (other.serviceSuperImage != null)
					return false;
			} else if (!serviceSuperImage.equals(other.serviceSuperImage))
				return false;
			if (serviceSuperNav == null) {
				if (other.serviceSuperNav != null)
					return false;
			} else if (!serviceSuperNav.equals(other.serviceSuperNav))
				return false;
			if (serviceSuperShareDes == null) {
				if (other.serviceSuperShareDes != null)
					return false;
			} else if (!serviceSuperShareDes.equals(other.serviceSuperShareDes))
				return false;
			if (serviceProvider == null) {
				if (other.serviceProvider != null)
					return false;
			} else if (!serviceProvider.equals(other.serviceProvider))
				return false;	
			
			
			return true;
		}
	}
	
     /**
      * Top-level items of the reply; each may hold its own children in contents.
      */
     public List<GroupResponse> body;
}
