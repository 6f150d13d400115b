package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.ShoppingResponse.ShoppingModel;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 购物节推荐商品大图（通栏，高度为宽度的0.4333）
 */
public class ServiceImageView extends AbsServiceView implements View.OnClickListener {

    ImageView iv_image;

    ShoppingModel model;

    public ServiceImageView(Context context, String from) {
        super(context, from);
        initViews();
    }

    public ServiceImageView(View root, String from) {
        super(root, from);
        initViews();
    }

    @Override
    public void fillData(Object data, int screenwidth) {
        // Null data leaves the view unchanged and sets no click handler.
        if (data == null) {
            return;
        }
        model = (ShoppingModel) data;
        ViewGroup.LayoutParams params = iv_image.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is width × 0.43333334, truncated; for example, 1080 px wide gives 468 px.
        params.height = (int) (screenwidth * 0.43333334F);
        iv_image.setLayoutParams(params);

        // One placeholder covers loading, an empty URL and a failed load.
        Drawable placeholder = new BitmapDrawable(context.getResources(), ServiceImageGroupView.default_image);
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 and drops alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // model.image is appended directly after "image/get" with no separator added.
        ImageLoader.getInstance().displayImage(ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + model.image, iv_image, options);
        // The click handler is set only after model is bound, so onClick always has a model.
        root.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        ResUtil res = ResUtil.getResofR(context);
        // A root passed to the constructor is used as it is; only the context constructor inflates
        // a layout.
        if (root == null) {
            root = View.inflate(context, res.getLayout("service_image_view"), null);
        }
        iv_image = (ImageView) root.findViewById(res.getId("iv_image"));
    }

    @Override
    public void onClick(View v) {
        openProduct(context, model);
    }

    /**
     * 打开商品页面
     */
    static void openProduct(Context context, ShoppingModel model) {
        // A product with no url opens nothing.
        if (model.url == null) {
            return;
        }
        Intent intent = new Intent(context, PluginActivity.class);
        intent.putExtra("url", model.url);
        intent.putExtra("title", model.title);
        intent.putExtra("is_micro_topic", false);
        intent.putExtra("display_top_bar", false);
        intent.putExtra("serviceid", "");
        context.startActivity(intent);
    }
}
