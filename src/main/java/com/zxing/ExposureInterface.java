package com.zxing;

import android.hardware.Camera;

/**
 * Exposure changes go through this interface so the behaviour can be swapped.
 */
public interface ExposureInterface {

	/**
	 * 设置相机曝光
	 * 
	 * @param parameters
	 *            要修改的 {@link Camera.Parameters}
	 * @param exposure
	 *            曝光开关
	 */
	void setExposure(Camera.Parameters parameters, boolean exposure);
}
