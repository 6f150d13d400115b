package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.ShoppingResponse.ShoppingModel;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 购物节普通商品（半屏宽，每行两个）：图片、名称、促销价、原价、销量
 */
public class ServiceImageView2 extends AbsServiceView implements View.OnClickListener {

    ImageView iv_image;
    TextView tv_title;
    TextView tv_sales_price;
    TextView tv_price;
    TextView tv_sales;

    ShoppingModel model;

    public ServiceImageView2(Context context, String from) {
        super(context, from);
        initViews();
    }

    public ServiceImageView2(View root, String from) {
        super(root, from);
        initViews();
    }

    @Override
    public void fillData(Object data, int screenwidth) {
        if (data == null) {
            return;
        }
        model = (ShoppingModel) data;
        ViewGroup.LayoutParams params = iv_image.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) (screenwidth / 2 * 0.80277777F);
        iv_image.setLayoutParams(params);

        // 左列右侧留空，右列左侧留空
        int space = CommonUtil.dip2px(context, 2f);
        if (model.position % 2 == 1) {
            root.setPadding(0, 0, space / 2, space);
        } else {
            root.setPadding(space / 2, 0, 0, space);
        }

        tv_title.setText(model.title);
        tv_sales_price.setText(model.sales_price == null ? "" : "¥" + model.sales_price);
        tv_price.setText(model.price == null ? "" : "¥" + model.price);
        tv_price.setPaintFlags(tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_sales.setText(model.sales == null ? "" : "已售" + model.sales);

        Drawable placeholder = new BitmapDrawable(context.getResources(), ServiceImageGroupView.default_image1);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + model.image, iv_image, options);
        root.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        ResUtil res = ResUtil.getResofR(context);
        if (root == null) {
            root = View.inflate(context, res.getLayout("service_image_view2"), null);
        }
        iv_image = (ImageView) root.findViewById(res.getId("iv_image"));
        tv_title = (TextView) root.findViewById(res.getId("tv_title"));
        tv_sales_price = (TextView) root.findViewById(res.getId("tv_sales_price"));
        tv_price = (TextView) root.findViewById(res.getId("tv_price"));
        tv_sales = (TextView) root.findViewById(res.getId("tv_sales"));
    }

    @Override
    public void onClick(View v) {
        ServiceImageView.openProduct(context, model);
    }
}
