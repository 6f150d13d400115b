/*
 * An ImageView that passes all touch handling to a PhotoViewAttacher it creates. It forces the
 * MATRIX scale type so the attacher's matrix places the image. Each image setter calls the
 * attacher's update afterwards, which recomputes the fit and discards any zoom.
 */
package com.zalneno.smw.ui.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>
 * 可双指缩放、拖动、双击放大的图片控件，手势由PhotoViewAttacher处理
 * </p>
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attacher positions the image through setImageMatrix, which only takes effect in
        // MATRIX mode.
        super.setScaleType(ScaleType.MATRIX);
        this.attacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        this.attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check covers the super constructor, because ImageView can call setImageDrawable
        // while reading a src attribute, before attacher is assigned.
        if (this.attacher != null) {
            this.attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (this.attacher != null) {
            this.attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (this.attacher != null) {
            this.attacher.update();
        }
    }
}
