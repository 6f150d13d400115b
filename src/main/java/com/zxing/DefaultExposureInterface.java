/*
 * A no-op exposure setter that leaves the camera parameters unchanged whatever the flag.
 */
package com.zxing;

import android.hardware.Camera;

/**
 * 默认的实现，什么都不做
 * 
 */
public final class DefaultExposureInterface implements ExposureInterface {

	@Override
	public void setExposure(Camera.Parameters parameters, boolean exposure) {
	}
}
