/*
 * Shows pay service groups as half-width cells, each with a name, a status or query text and an
 * optional date. The group list from setData drives the count and click targets, while the
 * optional model list from setPayData is matched by position and overrides the title and status
 * text. Tapping the query text runs the shared service click handling and then raises a flag that
 * getAndClearTag reads and resets. context must be a BaseActivity, because getView takes its
 * current fragment from it.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.PayDetailListResponse;
import com.zalneno.smw.model.PayDetailListResponse.PayServiceModel;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceOnClickLinstener;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>Description: [缴费列表适配器]</p>
 */
public class PayServiceGroupAdapter extends BaseAdapter {

    List<GroupResponse> items;

	/**
	 * Matched to items by index through getServiceModel.
	 */
	List<PayDetailListResponse.PayServiceModel> models;

    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

	Context context;
	
	/**
	 * Cell width is half of the given width after a 2dp gap, e.g. 1080 px with a 6 px gap → 537
	 * px.
	 */
	int view_width;

	/**
	 * Each row's request code is this base plus its position, so results can be told apart per
	 * row.
	 */
	public static final int REQUEST_CODE_BASE = 10086;

    boolean click_tag = false;
    
    public PayServiceGroupAdapter(Context context, int width){
    	this.context = context;
    	view_width = (width - CommonUtil.dip2px(context, 2.0f))/2;
    }
	
    public void setData(List<GroupResponse> items){
    	this.items = items;
    }

    public void setPayData(List<PayDetailListResponse.PayServiceModel> items){
        this.models = items;
    }

    public PayDetailListResponse.PayServiceModel getServiceModel(int position) {
        // Without models every row falls back to the group's own name.
        if(models == null || models.size() == 0) {
            return null;
        }
        return models.get(position);
    }
    
	@Override
	public int getCount() {
		return items!=null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

    public List<PayDetailListResponse.PayServiceModel> getModels() {
        return models;
    }

    @Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, ResUtil.getResofR(context).getLayout("pay_group_item"), null);
            // A no-op handler makes the whole cell clickable, so taps outside the query text are
            // taken and ignored.
            convertView.setOnClickListener(dummy);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("tv_name"));
			holder.query = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("tv_query"));
            holder.date = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("tv_date"));
			AbsListView.LayoutParams params = (LayoutParams) convertView.getLayoutParams();
			// A view inflated without a parent usually has no params, so new half-width params are
			// created.
			if(params==null){
				params = new AbsListView.LayoutParams(view_width, LayoutParams.WRAP_CONTENT);
			}
			
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

        GroupResponse resp = items.get(position);
        PayServiceModel serviceModel = getServiceModel(position);
        String name = null, via = null;
        if(serviceModel != null){
             name = serviceModel.title;
             // Content that is empty or the literal "null" is treated as missing, so the fallback
             // status text applies.
             if(!isNull(serviceModel.content)) {
                 via = serviceModel.content;
             }
        } else {
            name = resp.contentName;
        }

        int color = 0xFF1EB8B7;

        // A group whose URL matches one fixed constant shows a grey under-construction text;
        // otherwise a query prompt is shown. The date stays INVISIBLE so the cell layout does not
        // shift.
        if(via == null) {
            if(resp != null && resp.contentUrl != null &&  resp.contentUrl.equals("http://jianshezhong.con")) {
                 via = "建设中";
                color = 0xFFAAAAAA;
            } else {
                via = "立即查询";
            }
            holder.date.setVisibility(View.INVISIBLE);
        } else {
            holder.date.setVisibility(View.VISIBLE);      
            // With a status text, the date line shows today's date as of this bind.
            holder.date.setText("截止" + format.format(new Date()));
        }

		holder.name.setText(name);
        BaseFragment fragment = ((BaseActivity)context).currentFragment;
        holder.query.setTextColor(color);
        holder.query.setText(via);


		// A new listener on every bind ties the tap to this position's group and request code.
		holder.query.setOnClickListener(new ServiceOnClickWrapper(fragment, items.get(position), "m04", position+REQUEST_CODE_BASE));
		return convertView;
	}
    
    private final View.OnClickListener dummy = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };
	
	private static final class ViewHolder{
		TextView name;
		TextView query;
        TextView date;
	}


    private final class ServiceOnClickWrapper extends ServiceOnClickLinstener {

        public ServiceOnClickWrapper(BaseFragment fragment, GroupResponse entity, String from, int requestCode) {
            super(fragment, entity, from, requestCode);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            // Set only after the base click handling has run.
            click_tag = true;
        }

    }

    private static boolean isNull(String text) {
        return  TextUtils.isEmpty(text) || text.equals("null");
    }

    /**
     *
     * 获取点击标识并重置，可接着点击
     */
    public boolean getAndClearTag() {
        // Returns whether a query text was tapped since the last call, then resets the flag.
        boolean tag = click_tag;
        click_tag = false;
        return tag;
    }

}
