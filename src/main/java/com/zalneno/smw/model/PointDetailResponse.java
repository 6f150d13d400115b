/*
 * Wraps a private list of PointDetailModel points-history records, read and replaced through
 * getPointsLogInfos and setPointsLogInfos.
 */
package com.zalneno.smw.model;

import java.util.List;

public class PointDetailResponse
{

	/**
	 * 积分明细类
	 */
	private List<PointDetailModel> pointsLogInfos;

	public List<PointDetailModel> getPointsLogInfos()
	{
		return pointsLogInfos;
	}

	public void setPointsLogInfos(List<PointDetailModel> pointsLogInfos)
	{
		this.pointsLogInfos = pointsLogInfos;
	}

}
