/*
 * Lays out a shopping group as full-width recommended images followed by regular images two per
 * row. fillData marks each recommend model with viewType 2000, and each normal model with viewType
 * 2001 plus a 1-based position. It gets a filled view for each model from a CachedGroupView kept
 * across calls, then rebuilds the container from those views. initViews binds the header and
 * builds the icon options. While the static default_image is still null, it also draws two shared
 * placeholder bitmaps: a wide one for the screen width and a smaller one for half of it.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.ShoppingResponse;
import com.zalneno.smw.model.ShoppingResponse.ShoppingModel;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ServiceImageGroupView extends AbsServiceView {
    ImageView online_group_icon;
    TextView title_tv;
    ImageView iv_more_service;
    LinearLayout ll_image_container;
    LinearLayout item_content_layout;

    /**
     * Created on the first fill and reused for every later one. prepare() is called on it before
     * each round of retriveViewAndFillData.
     */
    CachedGroupView cachedView;
    DisplayImageOptions options;
    

    public ServiceImageGroupView(Context context, String from) {
        super(context, from);
        initViews();
    }

    public ServiceImageGroupView(View root, String from) {
        super(root, from);
        initViews();
    }

    @Override
    public void fillData(Object data, int screenwidth) {
        // Null data leaves the current views untouched.
        if(data==null){
            return;
        }
        
        ShoppingResponse resp = (ShoppingResponse) data;
        title_tv.setText(resp.groupname);
        // Only an empty, non-null group name hides the header row.
        if(resp.groupname!=null&&resp.groupname.isEmpty()){
            item_content_layout.setVisibility(View.GONE);
        }
        if (resp.groupicon != null && !resp.groupicon.isEmpty()) {
            showUserHead(online_group_icon, resp.groupicon);
        }else{
            online_group_icon.setVisibility(View.GONE);
        }
        List<ShoppingModel> recommend = resp.recommend;
        List<ShoppingModel> normal = resp.normal;
        List<ShoppingModel> models = new ArrayList<ShoppingModel>();
        // Recommended models go first, each with viewType 2000. Normal ones follow with viewType
        // 2001 and positions 1, 2, 3 and so on, so the third normal model gets position 3.
        if(recommend!=null)
            for(ShoppingModel m : recommend){
                m.viewType = 2000;
                models.add(m);
            }
        if(normal!=null){
            int i = 1;
            for(ShoppingModel m : normal){
                m.viewType = 2001;
                m.position = i;
                models.add(m);
                i++;
            }
        }
        LinkedList<View> children = new LinkedList<View>();
        if(cachedView == null)
            cachedView = new CachedGroupView(ll_image_container, from);
        cachedView.prepare();

        for(ShoppingModel m : models) {
            View view = cachedView.retriveViewAndFillData(m);
            children.add(view);
        }

        // The container is cleared only after every view has been obtained from the cache.
        ll_image_container.removeAllViews();
        View view;
        Iterator<View> iter = children.iterator();
        //add big image
        while (iter.hasNext()) {
            view = iter.next();
            int type = ((ShoppingModel)view.getTag()).getServiceViewStyle();
            if(type==2000) {
                ll_image_container.addView(view);
                iter.remove();
            }
        }

        // Rows round up: 5 remaining views give (5 + 1) / 2 = 3 rows, the last holding one view. 4
        // views give 2 full rows, and 0 gives none.
        int rows = (children.size() + 1) / 2;
        LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1, inside a row with weight sum 2, makes each view take half the
        // row. A lone last view still takes only half.
        LinearLayout.LayoutParams col = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        col.weight = 1;
        
        for (int i = 0; i < rows; i++) {
            LinearLayout r = new LinearLayout(context);
            r.setLayoutParams(row);
            r.setWeightSum(2);
            r.setOrientation(LinearLayout.HORIZONTAL);
            
            View v = children.pollFirst();
            // A view can have only one parent, so it is first detached from wherever it still
            // sits.
            ViewGroup parent = (ViewGroup) v.getParent();
            
            if(parent!=null){                
                parent.removeView(v);
            }            
            r.addView(v);
            v.setLayoutParams(col);
            
            v = children.pollFirst();
            //这里设置空视图不占用空间
            if(v != null) {
                parent = (ViewGroup) v.getParent();
                
                if(parent!=null){
                    parent.removeView(v);
                }                
                
                r.addView(v);
                v.setLayoutParams(col);
            }
            ll_image_container.addView(r);
        } 
    }

    @Override
    protected void initViews() {
        ResUtil res = ResUtil.getResofR(context);

        if (root == null)
            this.root = View.inflate(context, res.getLayout("service_image_group_layout"), null);
        item_content_layout = (LinearLayout) root.findViewById(res.getId("item_content_layout"));
        online_group_icon = (ImageView) root.findViewById(res.getId("online_group_icon"));
        title_tv = (TextView) root.findViewById(res.getId("title_tv"));
        iv_more_service = (ImageView) root.findViewById(res.getId("iv_more_service"));
        ll_image_container = (LinearLayout) root.findViewById(res.getId("ll_image_container"));
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .showImageOnFail(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        // The placeholders are static, so they are drawn by whichever instance first finds
        // default_image null. fragment must already be set here, because its activity supplies the
        // display width.
        if(default_image == null) {
            int width = fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
            // The wide placeholder uses a height ratio of 0.43333334: a 1080 px screen gives 1080
            // x 468.
            int height = (int) (width * 0.43333334F);
            
            int width1, height1;
            
            Bitmap src = BitmapFactory.decodeResource(context.getResources(), res.getDrawable("news_no_more_data_ic")); 
            Rect dst = new Rect();
            default_image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            
            // The icon is drawn at half its size, unless that would be taller than the bitmap, in
            // which case it is scaled to the full height. A 200 x 160 icon on 1080 x 468 becomes
            // 100 x 80.
            float scale = DEFAULT_IMAGE_SCALE;
            if ((src.getHeight() * scale) > height) {
                scale = (float) height / src.getHeight();
            }
            
            width1 = (int) (src.getWidth() * scale);
            height1 = (int) (src.getHeight() * scale);
            
            // The icon is centred by offsets from the midpoint. For 100 x 80 inside 1080 x 468,
            // this gives left 490, top 194, right 590, bottom 274.
            dst.left = width /2 - width1 / 2;
            dst.top = height /2 - height1 / 2;
            dst.right = width /2 +  width1 / 2;
            dst.bottom =  height /2 + height1 / 2;
            
            Canvas canvas = new Canvas(default_image);
            // SRC mode replaces every pixel with the light grey rather than blending; the icon is
            // then stretched into dst.
            canvas.drawColor(Color.rgb(234, 234, 234), PorterDuff.Mode.SRC);
            canvas.drawBitmap(src, null, dst, null);
            
            // The small placeholder is half the screen wide with a ratio of 0.80277777, giving 540
            // x 433 on a 1080 screen.
            width = width / 2;
            height = (int) (width * 0.80277777F);
            scale = DEFAULT_IMAGE_SCALE;
           
            
            default_image1 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // The same Canvas is pointed at the second bitmap, so later draws no longer touch
            // default_image.
            canvas.setBitmap(default_image1);
            
            float y_scale = (float) height / src.getHeight();
            float x_scale = (float) width / src.getWidth();
            
            // The icon shrinks further only if half size would not fit on either side. The 200 x
            // 160 icon inside 540 x 433 keeps scale 0.5 and lands at 220, 176, 320, 256.
            scale = Math.min(scale, Math.min(y_scale, x_scale));
            
            width1 = (int) (src.getWidth() * scale);
            height1 = (int) (src.getHeight() * scale);
            
            dst.left = width /2 - width1 / 2;
            dst.top = height /2 - height1 / 2;
            dst.right = width /2 +  width1 / 2;
            dst.bottom =  height /2 + height1 / 2;
            canvas.drawColor(Color.rgb(234, 234, 234), PorterDuff.Mode.SRC);
            canvas.drawBitmap(src, null, dst, null);
            
            // The decoded source is released once both placeholders have been drawn from it.
            src.recycle();
         }
    }
    
    private void showUserHead(ImageView headImg, String url) {
        // The URL joins the image server base, "image/get" and the icon path with nothing inserted
        // between them.
        String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + url;
        ImageLoader.getInstance().displayImage(imgUrl, headImg, options);
    }
    
    static Bitmap default_image;
    static Bitmap default_image1; //小图大小
    
    /**
     * The default fraction of the icon's own size used when drawing it into either placeholder.
     */
    private static final float DEFAULT_IMAGE_SCALE= 0.5f;
}
