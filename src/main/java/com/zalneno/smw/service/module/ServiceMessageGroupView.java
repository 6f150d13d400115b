package com.zalneno.smw.service.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分组：一行并排显示组内的服务入口（含“我的消息”未读数）
 */
public class ServiceMessageGroupView extends AbsServiceView {

    ImageView online_group_icon;
    TextView title_tv;
    LinearLayout item_content_layout;
    LinearLayout ll_message_container;

    List<ServiceMessageView2> children = new ArrayList<ServiceMessageView2>();

    public ServiceMessageGroupView(Context context, String from) {
        super(context, from);
        initViews();
    }

    public ServiceMessageGroupView(View root, String from) {
        super(root, from);
        initViews();
    }

    @Override
    public void fillData(Object data, int screenwidth) {
        if (data == null) {
            return;
        }
        GroupResponse item = (GroupResponse) data;
        title_tv.setText(item.contentName);
        if (TextUtils.isEmpty(item.contentName)) {
            item_content_layout.setVisibility(View.GONE);
        } else {
            item_content_layout.setVisibility(View.VISIBLE);
        }
        if (item.contentImage != null && !item.contentImage.isEmpty()) {
            online_group_icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + item.contentImage, online_group_icon);
        } else {
            online_group_icon.setVisibility(View.GONE);
        }

        for (ServiceMessageView2 child : children) {
            child.onDestroy();
        }
        children.clear();
        ll_message_container.removeAllViews();
        List<GroupResponse> contents = item.contents;
        if (contents != null) {
            int count = contents.size();
            for (GroupResponse content : contents) {
                ServiceMessageView2 child = new ServiceMessageView2(context, from);
                child.fillData(content, screenwidth / count);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                ll_message_container.addView(child.getView(), params);
                children.add(child);
            }
        }
    }

    @Override
    protected void initViews() {
        ResUtil res = ResUtil.getResofR(context);
        if (root == null) {
            root = View.inflate(context, res.getLayout("service_message_group_layout"), null);
        }
        item_content_layout = (LinearLayout) root.findViewById(res.getId("item_content_layout"));
        online_group_icon = (ImageView) root.findViewById(res.getId("online_group_icon"));
        title_tv = (TextView) root.findViewById(res.getId("title_tv"));
        ll_message_container = (LinearLayout) root.findViewById(res.getId("ll_message_container"));
    }

    @Override
    public void onResume() {
        for (ServiceMessageView2 child : children) {
            child.onResume();
        }
    }

    @Override
    public void logout() {
        for (ServiceMessageView2 child : children) {
            child.logout();
        }
    }

    @Override
    public void onDestroy() {
        for (ServiceMessageView2 child : children) {
            child.onDestroy();
        }
    }
}
