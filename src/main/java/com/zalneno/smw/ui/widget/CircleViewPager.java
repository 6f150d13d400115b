/*
 * Looping ViewPager. The constructors register an internal listener with super. Callers' listeners
 * are kept separately and receive every event passed on. When a scroll settles on one of the two
 * extra end pages, the internal listener jumps without animation to the matching real page.
 * getFixPosition and CirclePageAdapter.getElement use the same mapping from page number to data
 * index. The listener receives raw page numbers, so callers map them with getFixPosition.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 循环轮播的ViewPager：配合CirclePageAdapter使用，多于一项时首尾各多一页(第0页是最后一项，
 * 第n+1页是第一项)，滑到这两页停下后无动画地跳到对应的真实页
 * </p>
 */
public class CircleViewPager extends ViewPager {

    private OnPageChangeListener pageChangeListener;

    public CircleViewPager(Context context) {
        super(context);
        // The internal listener is set through super because the override below only stores the
        // caller's listener and does not replace this one.
        super.setOnPageChangeListener(new CircleListener());
    }

    public CircleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(new CircleListener());
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * @return 当前页对应的数据项下标
     */
    public int getFixPosition() {
        // Example with 3 items: the count is 5. Page 1 gives 0, page 4 gives (4-1+3)%3=0, and page
        // 0 gives 2. With one item or none, the page number is returned unchanged.
        final PagerAdapter adapter = getAdapter();
        final int count = adapter != null ? adapter.getCount() : 0;
        if (count <= 1) {
            return getCurrentItem();
        }
        final int size = count - 2;
        return (getCurrentItem() - 1 + size) % size;
    }

    private class CircleListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // This runs only once scrolling stops. With a count of 5, page 0 jumps to page 3 and
            // page 4 jumps to page 1, so the loop continues with no visible jump.
            if (state == SCROLL_STATE_IDLE && getAdapter() != null) {
                final int count = getAdapter().getCount();
                if (count > 1 && getCurrentItem() == 0) {
                    setCurrentItem(count - 2, false);
                } else if (count > 1 && getCurrentItem() == count - 1) {
                    setCurrentItem(1, false);
                }
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * <p>
     * 循环轮播的适配器：多于一项时页数为项数+2，页面由子类的getView生成，移除的页面会被复用
     * </p>
     */
    public static abstract class CirclePageAdapter<T> extends PagerAdapter {

        /**
         * Observers registered through this class's registerDataSetObserver are kept here and
         * notified after the superclass's notification.
         */
        private final DataSetObservable observable = new DataSetObservable();
        /**
         * Views removed by destroyItem are queued here and handed out again as convertView.
         */
        private final LinkedList<View> recycledViews = new LinkedList<View>();
        private List<T> elements;

        public void setElements(List<T> elements) {
            this.elements = elements;
        }

        /**
         * @param pagerPosition ViewPager中的页码
         * @return 该页显示的数据项
         */
        public T getElement(int pagerPosition) {
            // Example with 3 elements: page 0 gives element 2, pages 1 to 3 give elements 0 to 2,
            // and page 4 gives element 0. With one element or none, pages map directly.
            final int size = this.elements.size();
            if (size <= 1) {
                return this.elements.get(pagerPosition);
            }
            return this.elements.get((pagerPosition - 1 + size) % size);
        }

        @Override
        public int getCount() {
            final int size = this.elements != null ? this.elements.size() : 0;
            // A list with one element or none has no extra pages, so nothing loops.
            return size > 1 ? size + 2 : size;
        }

        /**
         * @param position    ViewPager中的页码
         * @param convertView 可复用的页面，没有时为null
         */
        public abstract View getView(int position, View convertView, ViewGroup container);

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // poll returns null when the queue is empty, so getView must be able to build a new
            // view.
            final View view = getView(position, this.recycledViews.poll(), container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            final View view = (View) object;
            ((ViewGroup) container).removeView(view);
            this.recycledViews.add(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 数据变化后所有页面都重新生成
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and rebuild every page after a data
            // change. The destroyed pages go into the recycle queue.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            this.observable.notifyChanged();
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            this.observable.registerObserver(observer);
        }
    }
}
