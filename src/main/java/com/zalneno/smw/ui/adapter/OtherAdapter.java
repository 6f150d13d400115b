/*
 * Channel grid adapter over a list the caller owns. addItem and remove change that same list and
 * refresh the grid. Removal has two steps: setRemove blanks the marked cell, then remove deletes
 * the entry at that index. setVisible can hide the last cell's text, for example while a new
 * channel is still moving in. Every getView call inflates a new view, and convertView is never
 * used.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

/**
 * 未选频道的适配器，点击后移入已选频道
 */
public class OtherAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelItem> channelList;

    /** 是否显示最后一项（新加入的频道在动画结束前不显示） */
    private boolean isVisible = true;

    /** 将要删除的位置 */
    private int removePosition = -1;

    public OtherAdapter(Context context, List<ChannelItem> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResUtil res = ResUtil.getResofR(context);
        View view = View.inflate(context, res.getLayout("channel_item"), null);
        TextView item_text = (TextView) view.findViewById(res.getId("text_item"));
        item_text.setText(getItem(position).channelTitle);
        // This blanks the last cell only while isVisible is false. setVisible does not refresh the
        // grid, so the caller must trigger that itself.
        if (!isVisible && position == channelList.size() - 1) {
            item_text.setText("");
        }
        // The marked cell keeps its place but shows no text until remove() runs.
        if (removePosition == position) {
            item_text.setText("");
        }
        return view;
    }

    /** 添加频道 */
    public void addItem(ChannelItem channel) {
        channelList.add(channel);
        notifyDataSetChanged();
    }

    /** 设置将要删除的位置 */
    public void setRemove(int position) {
        removePosition = position;
        notifyDataSetChanged();
    }

    /** 删除setRemove标记的频道 */
    public void remove() {
        // This needs a prior setRemove with a valid index. Resetting to -1 afterwards stops a
        // later cell from being blanked.
        channelList.remove(removePosition);
        removePosition = -1;
        notifyDataSetChanged();
    }

    /** 获取频道列表 */
    public List<ChannelItem> getChannnelLst() {
        return channelList;
    }

    /** 设置最后一项是否显示 */
    public void setVisible(boolean visible) {
        // This only stores the flag, with no notifyDataSetChanged.
        isVisible = visible;
    }
}
