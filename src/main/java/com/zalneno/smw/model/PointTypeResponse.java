/*
 * Wraps a private list of PointTypeModel points rules, read and replaced through getPointsTypes
 * and setPointsTypes.
 */
package com.zalneno.smw.model;

import java.util.List;

public class PointTypeResponse
{

	/**
	 * 积分规则类
	 */
	private List<PointTypeModel> pointsTypes;

	public List<PointTypeModel> getPointsTypes()
	{
		return pointsTypes;
	}

	public void setPointsTypes(List<PointTypeModel> pointsTypes)
	{
		this.pointsTypes = pointsTypes;
	}

}
