/*
 * Base list adapter that keeps its rows in mlist and recycles row views through a view-holder
 * stored as each row's tag. A subclass names the layout, creates and binds a holder once per
 * inflated row, and fills that holder in setContent on every getView call.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalneno.smw.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAdapter<T, V>  extends BaseAdapter {
    /**
     * Subclasses fill or replace this list; getCount and getItem read it directly.
     */
    public List<T> mlist;
    /**
     * Starts at 1 for subclasses that page their data.
     */
    public int pageNo;
    protected Context context;
    protected ResUtil resUtil;

    public AbsAdapter(Context context) {
        this.context = context;
        mlist = new ArrayList<T>();
        resUtil = ResUtil.getResofR(context);
        pageNo = 1;
    }

    public int getCount() {
        // A null mlist counts as zero rows.
        return mlist==null?0:mlist.size();
    }

    public T getItem(int position) {
        // A position at or past the end of the list gives null, so setContent may receive a null
        // model.
        return mlist !=null && mlist.size()>position?mlist.get(position):null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        T record = getItem(position);
        V viewHolder;
        // A recycled row without a tag is inflated again, because the cast below needs a holder.
        if(convertView == null || convertView.getTag()==null){
            // getLayout returns a resource name, which ResUtil turns into the layout id.
            convertView = LayoutInflater.from(context).inflate(resUtil.getLayout(getLayout()), parent, false);
            viewHolder = getViewHolder();
            bindView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        }else {//已缓存进入
            viewHolder = (V)convertView.getTag();
        }
        // This hook does nothing by default and runs for new and reused rows, before content is
        // set.
        setViewLayoutPara(convertView);
        setContent(viewHolder,record,position);
        return convertView;
    }
    /**
     *  获取资源名字
     */
    protected abstract String getLayout();

    /**
     *  获取容器
     */
    public abstract V getViewHolder();

     /**
     *  绑定视图
     */
    public abstract  void bindView(V mViewHolder,View convertView);

    protected abstract  void setContent(V mViewHolder,T mModel,int position);

    public  void setViewLayoutPara(View view){

    }


}
