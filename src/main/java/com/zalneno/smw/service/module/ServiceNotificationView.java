/*
 * Shows one notification headline in a single TextView and opens its article detail when tapped.
 * fillData stores the article as the view's tag, and onClick reads it back to navigate. Null data
 * blanks the text and removes both tag and listener, so a reused view holds nothing to open.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.utils.ResUtil;

public class ServiceNotificationView extends AbsServiceView implements View.OnClickListener {

    public static final int VIEW_TYPE = 2002;

    TextView tv_notification;

    public ServiceNotificationView(Context context, String from) {
        super(context, from);
        initViews();
    }

    public ServiceNotificationView(View root, String from) {
        super(root, from);
        initViews();
    }

    @Override
    public void fillData(Object data, int screenwidth) {
        if (data != null) {
            // Non-null data must be an ArticleBasicVo, or the cast fails.
            ArticleBasicVo notification = (ArticleBasicVo) data;
            tv_notification.setText(notification.getName());
            tv_notification.setTag(data);
            tv_notification.setOnClickListener(this);
        } else {
            tv_notification.setText("");
            tv_notification.setTag(null);
            tv_notification.setOnClickListener(null);
        }
    }

    @Override
    protected void initViews() {
        ResUtil res = ResUtil.getResofR(context);
        if (root == null) {
            root = View.inflate(context, res.getLayout("notification_stub_view2"), null);
        }
        tv_notification = (TextView) root.findViewById(res.getId("tv_notification"));
    }

    @Override
    public void onClick(View v) {
        if (v == tv_notification) {
            // The tag set in fillData carries the article to the click, so a reused view always
            // opens what it currently shows.
            ArticleBasicVo vo = (ArticleBasicVo) v.getTag();
            ServiceOnClickLinstener.gotoArticleDetail(fragment.getActivity(), vo);
        }
    }
}
