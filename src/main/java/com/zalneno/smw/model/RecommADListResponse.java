/*
 * Models a recommended-advertisement reply as a list of AdItem entries, each holding id, title,
 * name, link and image address strings. AdItem.equals compares all five of these fields.
 */
package com.zalneno.smw.model;

import com.zalneno.smw.utils.CommonUtil;

import java.util.List;

public class RecommADListResponse {

	public  static class AdItem
	{
        public String  adId;
        
        public String  adTitle;
        
        public String  adName;
        
        public String  adUrl;
        
        public String  imgUrl;
        
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Any non-null argument is cast straight to AdItem, so passing another type throws
            // ClassCastException.
            AdItem other = (AdItem) obj;
            
            // Fields are compared in the order id, title, name, url, image, and the first mismatch
            // returns false.
            if (!CommonUtil.equals(adId, other.adId))
                return false;
            else if (!CommonUtil.equals(adTitle, other.adTitle))
                return false;
            else if (!CommonUtil.equals(adName, other.adName))
                return false;
            else if (!CommonUtil.equals(adUrl, other.adUrl))
                return false;
            else if (!CommonUtil.equals(imgUrl, other.imgUrl))
                return false;
            return true;
        }
		
	}
		
	public List<AdItem> body;
	
}
