/*
 * Shows a vertically scrolling strip of notification headlines, two per page. fillData takes a
 * Params holding the article list, pads an odd-length list to an even one, and builds one vertical
 * LinearLayout per pair inside a SingleScrollView. Article rows come from a CachedGroupView that
 * is reset on every fill. The height of each page comes from the root's first layout and is kept
 * in a static field shared by every instance, so only the first fill waits for a layout pass.
 * Tapping the icon opens the full notice list.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.ui.fragment.NoticeListFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class ServiceNotificationGroupView extends AbsServiceView implements View.OnClickListener, View.OnLayoutChangeListener {

    View iv_notification_icon;

    SingleScrollView scrollView;

    /**
     * Created lazily on the first non-null fillData, using the scroll view's container, and reused
     * on later fills after prepare().
     */
    CachedGroupView cachedViews;

    public ServiceNotificationGroupView(Context context, String from) {
        super(context, from);
        initViews();
    }

    public ServiceNotificationGroupView(View root, String from) {
        super(root, from);
        initViews();
    }

    @Override
    public void fillData(Object data, int screenwidth) {
        if (data != null) {
            // Data must be a Params; any other non-null type fails the cast.
            Params params = (Params) data;
            if (cachedViews == null) {
                cachedViews = new CachedGroupView(scrollView.getContainer(), from);
            }
            cachedViews.prepare();
            this.scrollView.prepare();
            List<ArticleBasicVo> abvs = params.articles;
            // A single LayoutParams instance is shared by every bottom child; weight 1 inside a
            // group of weight sum 2 gives it half the group's height.
            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout_params.weight = 1f;
            if (abvs != null) {
                // Two notifications per group: duplicate an odd-sized list so every group is full
                if (abvs.size() % 2 == 1) {
                    // Copies into an array first so the loop does not iterate over the list it is
                    // appending to. Those appends grow the list held in Params itself. For
                    // example, 3 articles become 6 (A B C A B C), giving 3 groups. An empty list
                    // gives 0 groups, and a null list skips building altogether.
                    ArticleBasicVo[] array = abvs.toArray(new ArticleBasicVo[abvs.size()]);
                    for (ArticleBasicVo abv : array) {
                        abvs.add(abv);
                    }
                }
                int count = abvs.size() / 2;

                LinearLayout.LayoutParams group_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                int id = ResUtil.getResofR(context).getId("tv_notification");
                int padding = CommonUtil.dip2px(context, 1f);
                for (int i = 0; i < count; i++) {
                    LinearLayout group = new LinearLayout(context);
                    group.setLayoutParams(group_param);
                    group.setOrientation(LinearLayout.VERTICAL);
                    group.setWeightSum(2f);

                    // Pair i uses articles 2i and 2i+1; index is advanced after each read.
                    int index = i * 2;
                    View child = cachedViews.retriveViewAndFillData(abvs.get(index++));

                    group.addView(child);

                    // The top child keeps the LayoutParams it already has and edits them in place:
                    // half height, bottom-aligned.
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                    topParams.weight = 1;
                    topParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    topParams.gravity = Gravity.BOTTOM;

                    // The top text hugs the bottom of its half and the bottom text hugs the top of
                    // its half, each with about 1dp of padding, so the two headlines sit close
                    // together around the middle.
                    TextView subView = (TextView) child.findViewById(id);
                    LinearLayout.LayoutParams subParams = (LinearLayout.LayoutParams) subView.getLayoutParams();
                    subParams.gravity = Gravity.BOTTOM;
                    subView.setPadding(0, 0, 0, padding);

                    child = cachedViews.retriveViewAndFillData(abvs.get(index++));
                    child.setLayoutParams(layout_params);
                    group.addView(child);
                    TextView bottomSubView = (TextView) child.findViewById(id);
                    LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomSubView.getLayoutParams();
                    bottomParams.gravity = Gravity.TOP;
                    bottomSubView.setPadding(0, padding, 0, 0);
                    scrollView.addView(group);
                }
            }
            scrollView.flush();
            // The first fill registers a one-shot layout listener to measure the root. Later
            // fills, even in other instances, reuse the measured height at once.
            if (viewHeight == -1) {
                root.addOnLayoutChangeListener(this);
                root.requestLayout();
            } else {
                scrollView.setChildrenHeight(viewHeight);
            }
        }
    }

    @Override
    protected void initViews() {
        ResUtil res = ResUtil.getResofR(context);
        if (root == null) {
            root = View.inflate(context, res.getLayout("marquee_notification_stub_view"), null);
        }
        iv_notification_icon = root.findViewById(res.getId("iv_notification_icon"));
        iv_notification_icon.setOnClickListener(this);
        scrollView = new SingleScrollView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_notification_icon) {
            fragment.pushFragment(new NoticeListFragment());
        }
    }

    /**
     * Static, so a height measured by one instance is applied by every later one; -1 means not yet
     * measured.
     */
    private static int viewHeight = -1;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Uses the root's laid-out height as each group's height, then unregisters so this runs
        // only once.
        int height = bottom - top;
        viewHeight = height;
        this.scrollView.setChildrenHeight(height);
        root.removeOnLayoutChangeListener(this);
    }

    public static class Params extends CachedGroupView.ServiceViewStyle {

        public List<ArticleBasicVo> articles;

        @Override
        public int getServiceViewStyle() {
            return 19;
        }

        /**
         * Equality and hash use only the article list, so two Params with equal lists count as the
         * same data.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((articles == null) ? 0 : articles.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Params other = (Params) obj;
            return CommonUtil.equals(articles, other.articles);
        }

    }
}
