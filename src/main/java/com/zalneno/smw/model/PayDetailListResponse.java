/*
 * Models a payment-detail reply: income and expenditure strings plus a list of PayServiceModel
 * entries, each with serviced, title, url and content strings. The outer and nested classes both
 * define equals and hashCode over all of their own fields. Two replies are therefore equal when
 * their totals match and their lists hold matching entries in the same positions.
 */
package com.zalneno.smw.model;

import com.zalneno.smw.utils.CommonUtil;

import java.util.List;

public class PayDetailListResponse
{
    /**
     * Static nested, so entries can be built without an outer PayDetailListResponse instance;
     * QueryServiceGroupResponse.GroupResponse also holds a list of them as payInfo.
     */
    public static final class PayServiceModel
    {
        public String serviced;
        public String title;
        public String url;
        public String content;  
        
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // A null field adds 0, so with all four fields null the result is 31^4 = 923521.
            result = prime * result + ((content == null) ? 0 : content.hashCode());
            result = prime * result + ((serviced == null) ? 0 : serviced.hashCode());
            result = prime * result + ((title == null) ? 0 : title.hashCode());
            result = prime * result + ((url == null) ? 0 : url.hashCode());
            return result;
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
            PayServiceModel other = (PayServiceModel) obj;
            // Compares the same four fields that hashCode mixes, so objects that are equal here
            // also produce equal hash codes.
            if (!CommonUtil.equals(serviced, other.serviced))
                return false;
            else if (!CommonUtil.equals(title, other.title))
                return false;
            else if (!CommonUtil.equals(url, other.url))
                return false;
            else if (!CommonUtil.equals(content, other.content)) 	
                return false;
            return true;
        }        
    }
    
    public String income;	
    public String expenditure;	
    public List<PayServiceModel> resultList;
     
	@Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // With all three fields null this gives 31^3 = 29791; a non-null resultList adds the
        // list's own hash, which is built from each entry's hashCode.
        result = prime * result + ((expenditure == null) ? 0 : expenditure.hashCode());
        result = prime * result + ((income == null) ? 0 : income.hashCode());
        result = prime * result + ((resultList == null) ? 0 : resultList.hashCode());
        return result;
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
        PayDetailListResponse other = (PayDetailListResponse) obj;
        if (!CommonUtil.equals(income, other.income))
            return false;
        if (!CommonUtil.equals(expenditure, other.expenditure))
            return false;
        if (!CommonUtil.equals(resultList, other.resultList))
            return false;
        return true;
    }
    
    	
}
