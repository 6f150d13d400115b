/*
 * Loads images into ImageViews through the shared Universal Image Loader instance, using one set
 * of display options built when the object is created. Callers pass either a full URL or a path
 * that gets the image server prefix added, and both overloads end in ImageLoader.displayImage,
 * with a null listener when none is given. ImageLoader.getInstance() must already be initialised
 * before display is called.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalneno.smw.config.ServerConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageViewDisplayer {

    private DisplayImageOptions options = null;

    private static ImageViewDisplayer instance;

    public ImageViewDisplayer(Context context) {

        // The same placeholder drawable, looked up by name, is shown for an empty URI, while
        // loading and after a failure. resetViewBeforeLoading clears the old bitmap so a reused
        // view does not keep showing its previous image. RGB_565 takes 2 bytes a pixel instead of
        // 4 and has no alpha.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("large_default_image"))
                .showImageOnLoading(ResUtil.getResofR(context).getDrawable("large_default_image")) // 设置图片在下载期间显示的图片
                .showImageOnFail(ResUtil.getResofR(context).getDrawable("large_default_image")) // 设置图片加载失败时显示的图片
                .resetViewBeforeLoading(true) // 设置图片在加载前是否重置、复位
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)) // 设置淡入显示效果
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 构建完成
    }

    public void display(String url, ImageView imageView) {
        display(url, imageView, null);
    }

    public void display(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    // ==========================
    // has prefix
    // ==========================
    public void displayWithPrefix(String url, ImageView imageView) {
        displayWithPrefix(url, imageView, null);
    }

    public void displayWithPrefix(String url, ImageView imageView, ImageLoadingListener listener) {
    	// No separator is added, so "/a.png" becomes prefix + "image/get/a.png", while "a.png"
    	// would become "image/geta.png".
    	String _url = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + url;
        ImageLoader.getInstance().displayImage(_url, imageView, options, listener);
    }

    // ==========================
    // getInstance
    // ==========================
    public static ImageViewDisplayer getInstance(Context context) {
        // Built on the first call; the context passed to later calls is ignored because the
        // options already exist.
        if (instance == null) {
            instance = new ImageViewDisplayer(context);
        }
        return instance;
    }
}
