package com.zxing.camera;

import android.hardware.Camera;

/**
 * 打开相机的接口
 *
 */
interface OpenCameraInterface {

    /**
     * 打开相机
     *
     * @return 打开的 {@link Camera}
     */
    Camera open();
}
