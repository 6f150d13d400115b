/*
 * Adds pinch zoom, drag, fling, double-tap zoom and single-tap callbacks to an ImageView by
 * registering itself as the view's touch and global-layout listener. The shown transform is
 * baseMatrix, which fits the drawable centered in the view, followed by suppMatrix, which holds
 * the user's zoom and pan. Every change goes through checkAndDisplayMatrix, which corrects the pan
 * and pushes the combined matrix to the view. Touches flow from onTouch into ScaleDragDetector,
 * which calls back onScale, onDrag and onFling, and into a platform GestureDetector for taps.
 * update must run whenever the drawable or the view size changes, and it discards the current
 * zoom.
 */
package com.zalneno.smw.ui.widget.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.zalneno.smw.ui.widget.photoview.gestures.GestureDetector;
import com.zalneno.smw.ui.widget.photoview.gestures.OnGestureListener;

/**
 * <p>
 * 给ImageView加上缩放手势：双指缩放、拖动、惯性滑动、双击在三档缩放间切换、单击回调OnViewTapListener。
 * 图片在边缘时放开父控件(ViewPager)拦截，以便翻页
 * </p>
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The scales are suppMatrix scales relative to the fitted size, so 1.0 means fit-to-view;
     * ZOOM_DURATION is in milliseconds.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    private static final long ZOOM_DURATION = 200;

    private final ImageView imageView;
    /**
     * Declared as the gestures interface but always a ScaleDragDetector, built in the constructor.
     */
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    /**
     * baseMatrix fits the image and suppMatrix carries the user transform. drawMatrix is scratch
     * storage that is rebuilt from both on every read.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused buffers: getDisplayRect returns this same object each time, and its contents change
     * on the next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private OnViewTapListener viewTapListener;
    /**
     * The running fling, if any; cancelFling stops it on the next ACTION_DOWN.
     */
    private FlingRunnable currentFling;
    /**
     * The view size as of the last update; onGlobalLayout compares against it to detect a resize.
     */
    private int viewWidth;
    private int viewHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        final Context context = imageView.getContext();
        // A view holds one touch listener, so this replaces any listener set on it earlier.
        imageView.setOnTouchListener(this);
        // The view has no size yet during construction, so the first layout pass with a real size
        // triggers update and builds the fit matrix.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.scaleDragDetector = new ScaleDragDetector(context);
        this.scaleDragDetector.setOnGestureListener(this);
        this.tapDetector = new android.view.GestureDetector(context,
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // This fires only after the double-tap timeout passes without a second
                        // tap, so a double tap never also reports a single tap.
                        if (viewTapListener != null) {
                            viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // At scale 1.0 a double tap goes to 1.75, at 1.75 to 3.0, and at 3.0 or
                        // above back to 1.0, each zooming about the tap point.
                        final float scale = getScale();
                        if (scale < MID_SCALE) {
                            zoomTo(MID_SCALE, e.getX(), e.getY());
                        } else if (scale < MAX_SCALE) {
                            zoomTo(MAX_SCALE, e.getX(), e.getY());
                        } else {
                            zoomTo(MIN_SCALE, e.getX(), e.getY());
                        }
                        return true;
                    }
                });
        // Covers a drawable set before the attacher existed; with a zero-sized view it only resets
        // the matrices.
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /**
     * 图片或控件大小变化后重新计算，缩放复原
     */
    public void update() {
        this.viewWidth = this.imageView.getWidth();
        this.viewHeight = this.imageView.getHeight();
        updateBaseMatrix();
        // Resetting suppMatrix means any zoom and pan are lost whenever the image or the view size
        // changes.
        this.suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public void onGlobalLayout() {
        // Comparing with the size from the last update keeps layout passes that do not change the
        // size from resetting the zoom.
        if (this.imageView.getWidth() != this.viewWidth || this.imageView.getHeight() != this.viewHeight) {
            update();
        }
    }

    /**
     * 基础矩阵：让图片居中完整显示在控件里
     */
    private void updateBaseMatrix() {
        this.baseMatrix.reset();
        final Drawable drawable = this.imageView.getDrawable();
        // baseMatrix stays the identity when there is no drawable, no view size or no intrinsic
        // size; a drawable without a fixed size reports -1 for its intrinsic size.
        if (drawable == null || this.viewWidth == 0 || this.viewHeight == 0 || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, this.viewWidth, this.viewHeight);
        // CENTER scales uniformly to fit inside the view and then centers. A 2000x1000 image in a
        // 1000x1500 view scales by 0.5 to 1000x500 and is moved 500 down.
        this.baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
    }

    private Matrix getDrawMatrix() {
        // The fit is applied first and the user transform after it, so suppMatrix's translations
        // and focus points are in view pixels.
        this.drawMatrix.set(this.baseMatrix);
        this.drawMatrix.postConcat(this.suppMatrix);
        return this.drawMatrix;
    }

    /**
     * @return 当前图片显示的区域，没有图片时为null
     */
    private RectF getDisplayRect() {
        final Drawable drawable = this.imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the drawable's bounds through the combined matrix into view coordinates.
        this.displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(this.displayRect);
        return this.displayRect;
    }

    private float getScale() {
        this.suppMatrix.getValues(this.matrixValues);
        // The scale comes from suppMatrix alone, so 1.0 means fit-to-view. Combining MSCALE_X with
        // MSKEW_Y gives the length of the x axis, which stays correct even under rotation.
        return (float) Math.sqrt(this.matrixValues[Matrix.MSCALE_X] * this.matrixValues[Matrix.MSCALE_X]
                + this.matrixValues[Matrix.MSKEW_Y] * this.matrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * 限制图片位置：小于控件时居中，大于控件时不露出边缘，然后显示
     */
    private void checkAndDisplayMatrix() {
        final RectF rect = getDisplayRect();
        if (rect != null) {
            float deltaX = 0;
            float deltaY = 0;
            // Each axis is handled alone: an image no larger than the view is centered, and
            // otherwise any gap at an edge is closed. With a view height of 1000, an image height
            // of 600 and top at 100, deltaY is 200 - 100 = 100, which moves the top to 200.
            if (rect.height() <= this.viewHeight) {
                deltaY = (this.viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < this.viewHeight) {
                deltaY = this.viewHeight - rect.bottom;
            }
            if (rect.width() <= this.viewWidth) {
                deltaX = (this.viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < this.viewWidth) {
                deltaX = this.viewWidth - rect.right;
            }
            // The correction goes into suppMatrix, so later gestures start from the corrected
            // position.
            this.suppMatrix.postTranslate(deltaX, deltaY);
        }
        // Without a drawable the pan is not corrected, but the matrix is still pushed to the view.
        this.imageView.setImageMatrix(getDrawMatrix());
    }

    private void zoomTo(final float targetScale, final float focusX, final float focusY) {
        // Each frame computes an absolute target scale from the elapsed time and applies only its
        // ratio to the current scale. Going from 1.0 to 1.75, at 100 ms out of 200 the frame scale
        // is 1.375. The last frame has rate 1 and lands on targetScale.
        final float startScale = getScale();
        final long startTime = System.currentTimeMillis();
        this.imageView.post(new Runnable() {
            @Override
            public void run() {
                final float rate = Math.min(1.0f, (float) (System.currentTimeMillis() - startTime) / ZOOM_DURATION);
                final float scale = startScale + (targetScale - startScale) * rate;
                final float factor = scale / getScale();
                suppMatrix.postScale(factor, factor, focusX, focusY);
                // Re-centering on each frame can shift the image away from the focus point while
                // it is smaller than the view.
                checkAndDisplayMatrix();
                if (rate < 1.0f) {
                    // postOnAnimation runs the next step on the next display frame.
                    imageView.postOnAnimation(this);
                }
            }
        });
    }

    private void cancelFling() {
        if (this.currentFling != null) {
            this.currentFling.cancel();
            this.currentFling = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the touch is not consumed, so the view handles it as usual.
        if (this.imageView.getDrawable() == null) {
            return false;
        }
        final ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (parent != null) {
                // On ACTION_DOWN the parent is barred from intercepting, so a pager cannot take
                // the gesture; onDrag hands it back when the image is at an edge.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // A new touch stops any running fling, so the image stays under the finger.
            cancelFling();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A pinch below fit-to-view springs back to 1.0 on release, zooming about the image
            // center.
            if (getScale() < MIN_SCALE) {
                final RectF rect = getDisplayRect();
                if (rect != null) {
                    zoomTo(MIN_SCALE, rect.centerX(), rect.centerY());
                }
            }
            break;
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this listener.
        this.scaleDragDetector.onTouchEvent(ev);
        this.tapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // dx and dy are finger movement in view pixels. They go straight into the pan before the
        // edge correction.
        this.suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // 拖到左右边缘时交给父控件(ViewPager)翻页
        final ViewParent parent = this.imageView.getParent();
        final RectF rect = getDisplayRect();
        if (parent != null && rect != null && !this.scaleDragDetector.isScaling()) {
            // One pixel of tolerance absorbs float rounding in the mapped rectangle. Dragging
            // right at the left edge, or left at the right edge, hands the gesture back to the
            // parent.
            final boolean atLeft = rect.left >= -1;
            final boolean atRight = rect.right <= this.viewWidth + 1;
            if ((atLeft && dx >= 1) || (atRight && dx <= -1)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // The runnable is posted even when fling found nothing to scroll; its first run then finds
        // the new scroller already finished and stops.
        this.currentFling = new FlingRunnable(this.imageView.getContext());
        this.currentFling.fling((int) velocityX, (int) velocityY);
        this.imageView.post(this.currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Once the scale reaches 3.0 only shrinking factors are applied, but a single step can
        // still overshoot: from 2.9, a factor of 1.1 gives 3.19.
        if (getScale() < MAX_SCALE || scaleFactor < 1.0f) {
            this.suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    public interface OnViewTapListener {
        /**
         * 单击了控件(含图片以外的区域)
         */
        void onViewTap(View view, float x, float y);
    }

    /**
     * 惯性滑动
     */
    private class FlingRunnable implements Runnable {

        private final OverScroller scroller;
        private int currentX;
        private int currentY;

        FlingRunnable(Context context) {
            this.scroller = new OverScroller(context);
        }

        void fling(int velocityX, int velocityY) {
            final RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // Bounds are offsets from the current position. A wider-than-view image may move left
            // until its right edge meets the view's right edge (minX) and right until its left
            // edge reaches 0 (maxX); an axis that fits gets 0..0 and cannot move. With a view
            // width of 1000, left at -300 and right at 1500, minX is -500 and maxX is 300.
            final int minX = rect.width() > viewWidth ? Math.round(viewWidth - rect.right) : 0;
            final int maxX = rect.width() > viewWidth ? Math.round(-rect.left) : 0;
            final int minY = rect.height() > viewHeight ? Math.round(viewHeight - rect.bottom) : 0;
            final int maxY = rect.height() > viewHeight ? Math.round(-rect.top) : 0;
            // The scroller starts at the origin, and currentX/Y hold its previous position so that
            // run applies only the step since the last frame.
            this.currentX = 0;
            this.currentY = 0;
            if (minX != maxX || minY != maxY) {
                this.scroller.fling(0, 0, velocityX, velocityY, minX, maxX, minY, maxY);
            }
        }

        void cancel() {
            this.scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // computeScrollOffset advances the scroller to the current time; once it reports
            // finished, the runnable stops posting itself.
            if (this.scroller.isFinished() || !this.scroller.computeScrollOffset()) {
                return;
            }
            final int x = this.scroller.getCurrX();
            final int y = this.scroller.getCurrY();
            // The per-frame step is applied and then corrected by checkAndDisplayMatrix, so the
            // image cannot leave its edges during the fling.
            suppMatrix.postTranslate(x - this.currentX, y - this.currentY);
            checkAndDisplayMatrix();
            this.currentX = x;
            this.currentY = y;
            imageView.postOnAnimation(this);
        }
    }

    /**
     * 双指缩放与单指拖动的识别
     */
    private static class ScaleDragDetector implements GestureDetector {

        /**
         * Drags follow one finger through activePointerId, while the scale detector handles
         * multi-finger spans.
         */
        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private final float minimumVelocity;
        private OnGestureListener listener;
        private VelocityTracker velocityTracker;
        /**
         * -1 means no pointer is being tracked.
         */
        private int activePointerId = -1;
        private float lastX;
        private float lastY;
        private boolean dragging;

        ScaleDragDetector(Context context) {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            this.touchSlop = configuration.getScaledTouchSlop();
            this.minimumVelocity = configuration.getScaledMinimumFlingVelocity();
            this.scaleDetector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            final float factor = detector.getScaleFactor();
                            // A NaN or infinite factor can appear when the previous finger span is
                            // zero; dropping it keeps it out of suppMatrix.
                            if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                                return false;
                            }
                            // listener must be set before touches arrive; the attacher sets it
                            // right after constructing this detector.
                            listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                            return true;
                        }
                    });
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isScaling() {
            return this.scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector is fed first, so isScaling already reflects this event when the
            // move is handled below.
            this.scaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = ev.getPointerId(0);
                this.velocityTracker = VelocityTracker.obtain();
                this.velocityTracker.addMovement(ev);
                this.lastX = ev.getX();
                this.lastY = ev.getY();
                this.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final int index = ev.findPointerIndex(this.activePointerId);
                // A move with no tracked pointer, or after up or cancel has cleared the tracker,
                // is ignored.
                if (index < 0 || this.velocityTracker == null) {
                    break;
                }
                final float x = ev.getX(index);
                final float y = ev.getY(index);
                final float dx = x - this.lastX;
                final float dy = y - this.lastY;
                if (!this.dragging) {
                    // Once the finger has moved touchSlop away from the stored point, dragging
                    // stays on for the rest of the gesture. A move of (6, 8) is 10 px, which
                    // starts a drag with a slop of 8.
                    this.dragging = Math.sqrt(dx * dx + dy * dy) >= this.touchSlop;
                }
                // While scaling, the drag is not reported, but lastX/Y still advance below so the
                // image does not jump when the pinch ends.
                if (this.dragging && !isScaling()) {
                    this.listener.onDrag(dx, dy);
                    this.velocityTracker.addMovement(ev);
                }
                // Before the slop is passed, lastX/Y stay at the down point, so small moves add up
                // toward the slop.
                if (this.dragging || isScaling()) {
                    this.lastX = x;
                    this.lastY = y;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // 抬起的是当前跟踪的手指时，换成另一根
                final int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == this.activePointerId) {
                    // The tracking switches to whichever of index 0 or 1 is not lifting; with two
                    // pointers that is the remaining finger.
                    final int newIndex = pointerIndex == 0 ? 1 : 0;
                    this.activePointerId = ev.getPointerId(newIndex);
                    this.lastX = ev.getX(newIndex);
                    this.lastY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (this.dragging && this.velocityTracker != null) {
                    this.lastX = ev.getX();
                    this.lastY = ev.getY();
                    this.velocityTracker.addMovement(ev);
                    // Units of 1000 give velocity in pixels per second, which is compared with the
                    // platform minimum fling velocity.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    final float velocityX = this.velocityTracker.getXVelocity();
                    final float velocityY = this.velocityTracker.getYVelocity();
                    // Only the faster axis must pass the minimum, so 50 px/s across with 900 px/s
                    // down still flings.
                    if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= this.minimumVelocity) {
                        this.listener.onFling(this.lastX, this.lastY, velocityX, velocityY);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Reached from both up and cancel. This clears the pointer and recycles the
                // tracker, and the tracker must not be used after recycle.
                this.activePointerId = -1;
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            }
            return true;
        }
    }
}
