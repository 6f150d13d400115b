/*
 * Models one shopping group: an icon, a name and two product lists, normal and recommend, made of
 * ShoppingModel rows. The group and its rows both extend CachedGroupView.ServiceViewStyle and
 * report a view style: the group reports a fixed value and each row reports its own viewType.
 * equals and hashCode let groups and rows be compared by content.
 */
package com.zalneno.smw.model;

import com.zalneno.smw.service.module.CachedGroupView;
import com.zalneno.smw.utils.CommonUtil;

import java.util.List;

public class ShoppingResponse extends CachedGroupView.ServiceViewStyle {

	public String groupicon;
	public String groupname;

	public List<ShoppingModel> normal;
	public List<ShoppingModel> recommend;

	public ShoppingResponse() {

	}

	/**
	 * Uses only the two lists; with both null the result is 31*1 = 31, then 31*31 = 961. A list's
	 * hash comes from its elements, so ShoppingModel.hashCode feeds into this one. Leaving out
	 * groupname and groupicon still keeps the contract, since equal groups have equal lists.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((normal == null) ? 0 : normal.hashCode());
		result = prime * result + ((recommend == null) ? 0 : recommend.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass() rather than instanceof, so a subclass instance never equals a plain
		// ShoppingResponse.
		if (getClass() != obj.getClass())
			return false;
		ShoppingResponse other = (ShoppingResponse) obj;
		if (!CommonUtil.equals(this.recommend, other.recommend))
			return false;
		if (!CommonUtil.equals(this.normal, other.normal))
			return false;
		
		if (!CommonUtil.equals(this.groupname, other.groupname))
			return false;
		
		if (!CommonUtil.equals(this.groupicon, other.groupicon))
			return false;	
				
		return true;
	}

	/**
	 * Returns the constant 5 whatever the lists hold; the rows supply their own style.
	 */
	@Override
	public int getServiceViewStyle() {
		return 5;
	}

	/**
	 * One product row. sales and position are left out of both equals and hashCode, so two rows
	 * that differ only in those fields count as equal.
	 */
	public static class ShoppingModel extends CachedGroupView.ServiceViewStyle {
		
		public ShoppingModel() {
		}

		public String image;
		public String price;
		public String productid;
		public String sales_price;
		public String title;
		public String url;

		public String sales;
		public int position;
		public int viewType;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((image == null) ? 0 : image.hashCode());
			result = prime * result + ((price == null) ? 0 : price.hashCode());
			result = prime * result + ((productid == null) ? 0 : productid.hashCode());
			result = prime * result + ((sales_price == null) ? 0 : sales_price.hashCode());
			result = prime * result + ((title == null) ? 0 : title.hashCode());
			result = prime * result + ((url == null) ? 0 : url.hashCode());
			// viewType is added as a raw int; overflow in the running sum wraps around, which does
			// no harm to a hash.
			result = prime * result + viewType;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ShoppingModel other = (ShoppingModel) obj;
			if (viewType != other.viewType)
				return false;
			if (!CommonUtil.equals(this.image, other.image))
				return false;
			if (!CommonUtil.equals(this.price, other.price))
				return false;
			if (!CommonUtil.equals(this.productid, other.productid))
				return false;
			if (!CommonUtil.equals(this.sales_price, other.sales_price))
				return false;
			if (!CommonUtil.equals(this.title, other.title))
				return false;
			if (!CommonUtil.equals(this.url, other.url))
				return false;
			return true;
		}

		/**
		 * Returns the viewType field, which is 0 until it is set.
		 */
		@Override
		public int getServiceViewStyle() {
			return viewType;
		}

	}

}
