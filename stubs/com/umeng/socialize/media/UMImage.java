/* Stand-in for Umeng social's UMImage: the picture a share would carry (a resource, a bitmap or a URL). */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Object image;

    public UMImage(Context context, int resId) {
        this.image = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.image = bitmap;
    }

    public UMImage(Context context, String url) {
        this.image = url;
    }
}
