/*
 * Describes one points rule: its code, name, points per award, period cap, run count, the user's
 * current award count and exchanged points, plus type, url, status, display and site fields.
 * resolve replaces points_name with a fixed label for rules of type "0". compareTo sorts rules by
 * lecounts from highest to lowest.
 */
package com.zalneno.smw.model;

public class PointTypeModel implements Comparable<PointTypeModel>
{
	/**
	 * These three fields are private and reached only through their getters and setters; every
	 * other field is also public.
	 */
	private String points_display;
	private String points_status;
	private String site_id;
	public String points_type;
	public String points_url;
	public String points_code; // 积分规则编码
	public String points_name; // 积分规则名称
	public String points_count; // 每次发放的积分数量
	public String points_max; // 周期内可发放积分上限(每天、每月、每年)
	public String counts; // 此条规则进行的次数
	public String lecounts; // 当前获得积分次数
	public String points_exchange; // 当前用户交换积分数量

	public PointTypeModel()
	{
		super();
	}

	/**
	 * Sets only name, count and lecounts and leaves every other field null, so points_type must be
	 * set before resolve runs.
	 */
	public PointTypeModel(String points_name, String points_count,
			String lecounts)
	{
		super();
		this.points_name = points_name;
		this.points_count = points_count;
		this.lecounts = lecounts;
	}

	/**
	 * Needs a non-null points_type, and a non-null points_url when the type is "0". Example:
	 * points_type "0" with points_url "40" sets points_name to the bind-phone-number label. An
	 * unlisted url such as "80", or any other type, leaves points_name as it was.
	 */
	public void resolve()
	{
		if (points_type.equals("0"))
		{
			if (points_url.equals("20"))
				this.points_name = "设置头像";
			else if (points_url.equals("30"))
				this.points_name = "设置性别";
			else if (points_url.equals("40"))
				this.points_name = "绑定手机号码";
			else if (points_url.equals("50"))
				this.points_name = "实名认证";
			else if (points_url.equals("60"))
				this.points_name = "资讯评论";
			else if (points_url.equals("70"))
				this.points_name = "发布问题";
			else if (points_url.equals("71"))
				this.points_name = "回答问题";
		}

	}

	public String getPoints_code()
	{
		return points_code;
	}

	public void setPoints_code(String points_code)
	{
		this.points_code = points_code;
	}

	public String getPoints_name()
	{
		return points_name;
	}

	public void setPoints_name(String points_name)
	{
		this.points_name = points_name;
	}

	public String getPoints_count()
	{
		return points_count;
	}

	public void setPoints_count(String points_count)
	{
		this.points_count = points_count;
	}

	public String getPoints_max()
	{
		return points_max;
	}

	public void setPoints_max(String points_max)
	{
		this.points_max = points_max;
	}

	public String getCounts()
	{
		return counts;
	}

	public void setCounts(String counts)
	{
		this.counts = counts;
	}

	public String getLecounts()
	{
		return lecounts;
	}

	public void setLecounts(String lecounts)
	{
		this.lecounts = lecounts;
	}

	public String getPoints_type()
	{
		return points_type;
	}

	public void setPoints_type(String points_type)
	{
		this.points_type = points_type;
	}

	public String getPoints_url()
	{
		return points_url;
	}

	public void setPoints_url(String points_url)
	{
		this.points_url = points_url;
	}

	public String getPoints_status()
	{
		return points_status;
	}

	public void setPoints_status(String points_status)
	{
		this.points_status = points_status;
	}

	public String getPoints_display()
	{
		return points_display;
	}

	public void setPoints_display(String points_display)
	{
		this.points_display = points_display;
	}

	public String getSite_id()
	{
		return site_id;
	}

	public void setSite_id(String site_id)
	{
		this.site_id = site_id;
	}

	@Override
	public int compareTo(PointTypeModel another)
	{
		// Both lecounts values must parse as integers, otherwise Integer.parseInt throws
		// NumberFormatException.
		int thisCount = Integer.parseInt(this.lecounts);
		int otherCount = Integer.parseInt(another.lecounts);

		// Descending order: if this lecounts is "3" and the other is "5", the result is 5 - 3 = 2,
		// so this rule sorts after the other.
		return otherCount - thisCount;
	}

	public String getPoints_exchange()
	{
		return points_exchange;
	}

	public void setPoints_exchange(String points_exchange)
	{
		this.points_exchange = points_exchange;
	}
}
