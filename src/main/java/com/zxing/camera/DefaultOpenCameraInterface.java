/*
 * Supplies a camera by delegating to the legacy Camera.open() call.
 */
package com.zxing.camera;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

	@Override
	public Camera open() {
		 // Camera.open() returns the first back-facing camera, or null if there is none.
		 return Camera.open(); 
	}
}
