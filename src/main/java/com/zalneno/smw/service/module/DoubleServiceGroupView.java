/*
 * Builds one block of a service list: a header row with an optional icon and title, and a grid of
 * child services below it. The constructors let the base class set up the root, the context and
 * the source tag, then initViews inflates the "double_group" layout if needed and finds each child
 * view by resource name through ResUtil. Call fillData after construction with a GroupResponse. It
 * decides whether the header is shown, trims the child list to the group's display limit, and
 * gives it to a new DoubleServiceGroupAdapter on the grid. When the list was trimmed, the more
 * icon opens a ServiceDetailFragment.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.adapter.DoubleServiceGroupAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoubleServiceGroupView extends AbsServiceView{
    ExtendGridview tv_content;

    LinearLayout top_title_bar;
    ImageView tv_icon;
    TextView tv_title;
    ImageView iv_more;

	DisplayImageOptions options;
    public DoubleServiceGroupView(View v,String from) {
        super(v,from);
        initViews();
    }

    public DoubleServiceGroupView(Context c,String from) {
        super(c,from);
        initViews();
    }

    @Override
    protected void initViews() {
        // Inflation happens only if the base constructor left root null, so a view passed in
        // through the View constructor is reused as it is.
        if (root == null) {
            root = View.inflate(context,
                    ResUtil.getResofR(context).getLayout("double_group"), null);
        }
        tv_content = (ExtendGridview) root.findViewById(ResUtil.getResofR(context)
                .getId("gv_content"));
        // Draws light-gray grid lines one pixel wide between cells.
        tv_content.setGridColor(Color.LTGRAY);
        tv_content.setGridLineWidth(1.0F);
        tv_content.setGridMode(3);
        // A cache color hint of 0 switches off the solid-color scrolling optimization, so the
        // background shows through while the grid scrolls.
        tv_content.setCacheColorHint(0);
        
        //top bar.
        top_title_bar = (LinearLayout) root.findViewById(ResUtil.getResofR(context)
                .getId("top_title_bar"));
        tv_icon = (ImageView) root.findViewById(ResUtil.getResofR(context)
                .getId("tv_icon"));
        tv_title = (TextView) root.findViewById(ResUtil.getResofR(context)
                .getId("tv_title"));
        iv_more = (ImageView) root.findViewById(ResUtil.getResofR(context)
                .getId("iv_more"));


    	// Group icons fall back to the default service icon when the URI is empty or loading
    	// fails. They are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes
    	// per pixel and has no alpha.
    	options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(ResUtil.getResofR(context)
                .getDrawable("service_default_icon"))
		.showImageOnFail(ResUtil.getResofR(context)
                .getDrawable("service_default_icon"))
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
        
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void fillData(Object data,int screenwidth) {
        // data must be a GroupResponse, or the cast throws ClassCastException.
        final GroupResponse item = (GroupResponse) data;
        
        //为二级分组显示一行标题文字和图标.
        if (item.contentName != null && !item.contentName.isEmpty()) {
            top_title_bar.setVisibility(View.VISIBLE);
            if (item.contentImage != null && !item.contentImage.isEmpty()) 
                showUserHead(tv_icon,item.contentImage);
            else 
            	tv_icon.setVisibility(View.GONE);
            tv_title.setText(item.contentName);
            iv_more.setVisibility(View.GONE);
        }else {
    		top_title_bar.setVisibility(View.GONE);
    	}
        
        // Integer quarter of the screen width, for example 1080 / 4 = 270. It is passed on to the
        // detail page.
        final int itemWidth = screenwidth / 4;
        List<GroupResponse> contents = item.contents;
        // Trims only when the limit is positive and the list is longer than it. With 10 children
        // and a limit of 8, the first 8 are shown and the more icon becomes visible. A limit of 0
        // shows every child. This block always sets the more icon's final visibility, overriding
        // the GONE set in the header branch.
        if (contents != null && item.contentShowNum > 0
                && contents.size() > item.contentShowNum) {
            contents = contents.subList(0, item.contentShowNum);
	    iv_more.setVisibility(View.VISIBLE);
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail page gets the full untrimmed child list, not the subList shown in
                    // the grid.
                    fragment.pushFragment(new ServiceDetailFragment(item.contents,item.contentName, itemWidth, item.contentId,from));
                }
            });
        }else	iv_more.setVisibility(View.INVISIBLE);

        DoubleServiceGroupAdapter adapter = new DoubleServiceGroupAdapter(fragment,screenwidth,from);

        adapter.setData(contents);
        tv_content.setAdapter(adapter);
    }
    // 从图片服务器加载分组图标.
    private void showUserHead(ImageView headImg, String photoid) {
		// The image ID is appended directly to the server base plus "image/get".
		String url = ServerConfig.PRODUCTION_HTTP_IMG_SERVER
				+ "image/get" + photoid;
		ImageLoader.getInstance().displayImage(url, headImg, options);
	}
}
