/*
 * Channel grid adapter that reuses OtherAdapter's cell building and then changes the text view's
 * state. The first cell is always disabled. The other cells are selected only while the DragGrid
 * is editable. Because isEditable is read again on every getView call, a change of mode shows the
 * next time cells are rebuilt.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.ui.widget.DragGrid;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

/**
 * 已选频道（可拖动排序）的适配器，第一个频道固定不动
 */
public class DragAdapter extends OtherAdapter {

    private DragGrid gridView;

    public DragAdapter(Context context, DragGrid gridView, List<ChannelItem> channelList) {
        super(context, channelList);
        this.gridView = gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View item_text = view.findViewById(ResUtil.getResofR(view.getContext()).getId("text_item"));
        if (position == 0) {
            item_text.setEnabled(false);
        } else {
            // 编辑状态下可移动的频道显示为选中样式
            item_text.setSelected(gridView.isEditable());
        }
        return view;
    }
}
