/*
 * Holds one points-history record with exchange, count, name and creation-time strings. compareTo
 * sorts records in descending string order of points_createtime. equals matches records on
 * creation time, count and exchange, ignoring the name.
 */
package com.zalneno.smw.model;

public class PointDetailModel implements Comparable<PointDetailModel>
{
    public String points_exchange;
    public String points_count;
    public String points_name;
    public String points_createtime;
    
    
    public PointDetailModel()
    {
        super();
    }
    
    public PointDetailModel(String points_exchange, String points_count, String points_name,
            String points_createtime)
    {
        super();
        this.points_exchange = points_exchange;
        this.points_count = points_count;
        this.points_name = points_name;
        this.points_createtime = points_createtime;
    }
    
    public String getPoints_exchange()
    {
        return points_exchange;
    }
    public void setPoints_exchange(String points_exchange)
    {
        this.points_exchange = points_exchange;
    }
    public String getPoints_count()
    {
        return points_count;
    }
    public void setPoints_count(String points_count)
    {
        this.points_count = points_count;
    }
    public String getPoints_name()
    {
        return points_name;
    }
    public void setPoints_name(String points_name)
    {
        this.points_name = points_name;
    }
    public String getPoints_createtime()
    {
        return points_createtime;
    }
    public void setPoints_createtime(String points_createtime)
    {
        this.points_createtime = points_createtime;
    }
    @Override
    public int compareTo(PointDetailModel another)
    {
        // Plain lexicographic String comparison, so it follows time order only when every
        // points_createtime uses one fixed-width format; a null points_createtime throws
        // NullPointerException.
        int ret = this.points_createtime.compareTo(another.points_createtime);
        // The sign is flipped for descending order: "a".compareTo("b") is negative, so ret becomes
        // 1 and "a" sorts after "b".
        if (ret < 0)
        {
        	ret =1;
        }
        else if (ret > 0)
        {
        	ret =-1;
        }
        else
        {
        	ret =0;
        }
        return ret;
    }
    
    @Override
    public boolean equals(Object o)
    {
        // Expects o to be a PointDetailModel whose createtime, count and exchange are non-null;
        // points_name takes no part in equality.
        PointDetailModel v = (PointDetailModel)o;
        return this.points_createtime.equals(v.points_createtime) && this.points_count.equals(v.points_count)
                && this.points_exchange.equals(v.points_exchange);
    }
}
