/*
 * Builds a vertical list of service categories, each row showing the category name above a
 * horizontal list of its services. setDataList must run before rows are bound. It creates one
 * HorizServiceAdapter per category and keeps it in hadapter at the same index as the category in
 * mlist. setContent then looks up the child adapter by row position. refreshDataList later refills
 * those same child adapters in place, and tapping a row title opens ViewAllServiceActivity with
 * the whole category serialized as JSON.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalneno.smw.service.module.SubServiceItem;
import com.zalneno.smw.ui.activity.ViewAllServiceActivity;
import com.zalneno.smw.views.HorizontalListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddServiceAdapter extends AbsAdapter<SubServiceItem.CategoryList,AddServiceAdapter.ViewHolder>{
    private Gson gson =  new Gson();
    /**
     * One child adapter per category, kept parallel to mlist by index; all of them share the same
     * selection listener.
     */
    private List<HorizServiceAdapter> hadapter;
    private HorizServiceAdapter.INotifySelectListener listener;

    public AddServiceAdapter(Context c,HorizServiceAdapter.INotifySelectListener listener){
        super(c);
        this.listener = listener;
    }

    /**
     * Appends the categories to mlist but builds hadapter from listdata alone. A category with 25
     * services gets a child adapter holding its first 10 via subList(0, 10), while one with 7
     * keeps all 7.
     */
    public void setDataList(List<SubServiceItem.CategoryList> listdata){
        this.mlist.addAll(listdata);
        hadapter = new ArrayList<>();
        for(int i = 0;i<listdata.size();i++){
            HorizServiceAdapter ha = new HorizServiceAdapter(context,listener);
            // show at most 10 services per category in the horizontal list
            if (listdata.get(i).resultList.size()>10)
                ha.mlist.addAll(listdata.get(i).resultList.subList(0, 10));
            else
                ha.mlist.addAll(listdata.get(i).resultList);
            hadapter.add(ha);
        }
    }

    /**
     * Replaces mlist by reference and reuses the existing child adapters by index. listdata must
     * have no more entries than hadapter, or hadapter.get throws IndexOutOfBoundsException. Each
     * child receives its category's full resultList, with no 10-item cap, and is notified on its
     * own.
     */
    public void refreshDataList(List<SubServiceItem.CategoryList> listdata){
        this.mlist = listdata;
        for(int i = 0;i<listdata.size();i++){
            HorizServiceAdapter ha = hadapter.get(i);
            ha.mlist.clear();
            ha.mlist.addAll(listdata.get(i).resultList);
            ha.notifyDataSetChanged();
        }
    }

    public List<SubServiceItem.CategoryList> getDataList() {
        return this.mlist;
    }


    @Override
    protected String getLayout() {
        return "item_add_service";
    }
    @Override
    public ViewHolder getViewHolder() {
        return new ViewHolder();
    }
    @Override
    protected void setContent(ViewHolder holderd,
                              SubServiceItem.CategoryList record,int position) {
        holderd.tv_title.setText(record.catalog_name);
        // setCallLayout(true) is applied only when this HorizontalListView has never had an
        // adapter, that is, on the first binding of a freshly inflated row.
        if(null==holderd.hl_list.getAdapter()){
            hadapter.get(position).setCallLayout(true);
        }
        holderd.hl_list.setAdapter(hadapter.get(position));
        // The record stored as the tag is what mlistener reads back when the title is clicked.
        holderd.tv_title.setTag(record);
        holderd.tv_title.setOnClickListener(mlistener);
    }
    @Override
    public void bindView(ViewHolder holder, View view) {
        holder.hl_list=(HorizontalListView) view.findViewById(resUtil.getId("hl_list"));
        holder.tv_title = (TextView)view.findViewById(resUtil.getId("tv_title"));
    }

    class ViewHolder{
        HorizontalListView hl_list;
        TextView tv_title;
    }

    private View.OnClickListener mlistener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The cast requires context to be an Activity; the result comes back to that
            // activity's onActivityResult with request code 100.
            SubServiceItem.CategoryList record = (SubServiceItem.CategoryList)v.getTag();
            Intent it = new Intent();
            it.setClass(context, ViewAllServiceActivity.class);
            it.putExtra("subitem", gson.toJson(record));
            ((Activity)context).startActivityForResult(it,100);
        }

    };
}
