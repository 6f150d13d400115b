package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分组中的单个入口：图标、名称，“我的消息”入口显示未读消息数
 */
public class ServiceMessageView2 extends AbsServiceView {

    /** 当前显示着的“我的消息”入口 */
    private static final List<ServiceMessageView2> messageViews = new ArrayList<ServiceMessageView2>();

    ImageView iv_message_icon;
    TextView tv_message_name;
    TextView tv_unread_count;

    DisplayImageOptions options;

    public ServiceMessageView2(Context context, String from) {
        super(context, from);
        initViews();
    }

    public ServiceMessageView2(View root, String from) {
        super(root, from);
        initViews();
    }

    /**
     * 刷新所有“我的消息”入口的未读数（消息列表关闭后调用）
     */
    public static void refreshMessageState() {
        for (ServiceMessageView2 view : messageViews) {
            view.showUnreadCount();
        }
    }

    @Override
    public void fillData(Object data, int screenwidth) {
        if (data == null) {
            return;
        }
        GroupResponse item = (GroupResponse) data;
        tv_message_name.setText(item.contentName);
        if (item.contentImage != null) {
            String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + item.contentImage;
            ImageLoader.getInstance().displayImage(imgUrl, iv_message_icon, options);
        }
        root.setOnClickListener(ServiceOnClickLinstener.create(fragment, item, from));

        if (UserOnclickListener.MY_MSG.equals(item.contentUrl)) {
            if (!messageViews.contains(this)) {
                messageViews.add(this);
            }
            showUnreadCount();
        } else {
            messageViews.remove(this);
            tv_unread_count.setVisibility(View.GONE);
        }
    }

    void showUnreadCount() {
        int count = 0;
        if (UserModelHolder.getInstance().getUserModel() != null) {
            count = AccountsDbAdapter.getInstance(context).getThreadUnreadCount();
        }
        if (count > 0) {
            tv_unread_count.setText(count > 99 ? "99+" : String.valueOf(count));
            tv_unread_count.setVisibility(View.VISIBLE);
        } else {
            tv_unread_count.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        ResUtil res = ResUtil.getResofR(context);
        if (root == null) {
            root = View.inflate(context, res.getLayout("service_message_item_view2"), null);
        }
        iv_message_icon = (ImageView) root.findViewById(res.getId("iv_message_icon"));
        tv_message_name = (TextView) root.findViewById(res.getId("tv_message_name"));
        tv_unread_count = (TextView) root.findViewById(res.getId("tv_unread_count"));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(res.getDrawable("service_default_icon"))
                .showImageForEmptyUri(res.getDrawable("service_default_icon"))
                .showImageOnFail(res.getDrawable("service_default_icon"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onResume() {
        if (messageViews.contains(this)) {
            showUnreadCount();
        }
    }

    @Override
    public void logout() {
        if (messageViews.contains(this)) {
            showUnreadCount();
        }
    }

    @Override
    public void onDestroy() {
        messageViews.remove(this);
    }
}
