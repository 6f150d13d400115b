/*
 * Shows message threads in a list whose rows carry an icon, title, emoji-converted content, time,
 * unread badge and a swipe-delete view. getView picks the icon from the thread's message type,
 * loading remote avatars through Universal Image Loader, and attaches a DeleteButtonListener bound
 * to the row's position and peer. That listener confirms with a dialog, deletes the thread from
 * the accounts database and from the in-memory list, and then pushes the new total unread count to
 * MainActivity. The shared hasDialog flag allows only one confirmation dialog to be open at a
 * time.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.emoji.FaceConversionUtil;
import com.zalneno.smw.model.MessageThreadModel;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PushListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private List<String> mSelectedList = new ArrayList<String>();// 已选择的服务ID集合

    private Context mContext;
    private List<MessageThreadModel> mThreadList = new ArrayList<MessageThreadModel>();// 数据源集合
    private BaseFragment homeFragment;
    private boolean isEditable = false;  //是否可编辑
    private DisplayImageOptions options;


    private boolean hasDialog;

    private int screenwidth;
    private float density;

    /**
     * Avatar requests use the default head image while loading, for an empty URI and on failure,
     * are cached in memory and on disk, and decode as RGB_565, which uses 2 bytes per pixel
     * instead of 4 for ARGB_8888.
     */
    public PushListAdapter(BaseFragment homeFragmentRef) {
        homeFragment = homeFragmentRef;
        mContext = homeFragment.getActivity();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(ResUtil.getResofR(mContext).getDrawable("icon_default_head"))
                .showImageForEmptyUri(ResUtil.getResofR(mContext).getDrawable("icon_default_head"))
                .showImageOnFail(ResUtil.getResofR(mContext).getDrawable("icon_default_head"))
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The context is cast to Activity to read the window's display metrics; when there is no
        // activity, screenwidth and density stay 0.
        DisplayMetrics dm = new DisplayMetrics();
        if (mContext != null) {
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenwidth = dm.widthPixels;
            density = dm.density;
        }
    }

    /**
     * Entering edit mode starts with an empty selection; leaving edit mode keeps the current
     * selection.
     */
    public void setEditStatus(boolean canEdit) {
        isEditable = canEdit;
        if (isEditable) {
            // 清除所有选择
            mSelectedList.clear();
        }
    }

    /**
     * Replaces the list reference without notifying; the delete handler later removes items from
     * this same list object.
     */
    public void setDataSource(List<MessageThreadModel> list) {
        mThreadList = list;
    }

    public boolean isServiceSelected(String serviceId) {
        return mSelectedList.contains(serviceId);
    }

    /**
     * Returns the live list, so callers see later clears and can change it themselves.
     */
    public List<String> getSelectedList() {
        return mSelectedList;
    }

    @Override
    public int getCount() {
        return mThreadList == null ? 0 : mThreadList.size();
    }

    @Override
    public Object getItem(int position) {
        return mThreadList == null ? null : mThreadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        private ImageView msgIcon;
        private TextView msgTitle;
        private TextView msgContent;
        private TextView msgTime;
        private TextView unreadCount;

        private View deleteView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the tag holder, so everything bound below has to be reset for
        // each position.
        ViewHolder viewHolder = null;
        if (null != convertView) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext,
                    ResUtil.getResofR(mContext).getLayout("thread_list_item"), null);
            viewHolder = new ViewHolder();

            viewHolder.msgIcon = (ImageView) convertView.findViewById(ResUtil.getResofR(mContext)
                    .getId("msg_icon"));
            viewHolder.msgTitle = (TextView) convertView.findViewById(ResUtil.getResofR(mContext)
                    .getId("msg_title"));
            viewHolder.msgContent = (TextView) convertView.findViewById(ResUtil.getResofR(mContext)
                    .getId("msg_content"));
            viewHolder.msgTime = (TextView) convertView.findViewById(ResUtil.getResofR(mContext)
                    .getId("msg_time"));
            viewHolder.unreadCount = (TextView) convertView.findViewById(ResUtil
                    .getResofR(mContext).getId("unread_count"));

            viewHolder.deleteView = convertView.findViewById(ResUtil
                    .getResofR(mContext).getId("swipe_delete_view"));
            convertView.setTag(viewHolder);
        }

        final MessageThreadModel info = mThreadList.get(position);
        if (null != info) {
            String msgType = info.getLmMsgtype();
            // Resets to the default head first, so a recycled row of type "2" never shows the
            // previous thread's avatar while the new image loads, and any unhandled type keeps the
            // default.
            viewHolder.msgIcon.setImageResource(ResUtil.getResofR(mContext).getDrawable("icon_default_head"));
            if (msgType.equalsIgnoreCase("2")) {

                // Example: a type "2" thread with a non-empty icon path loads
                // PRODUCTION_HTTP_IMG_SERVER + "image/get" + that path; with an empty path, the
                // default head stays.
                if (!info.getLmIconPath().isEmpty()) {
                    String photoUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER+ "image/get" + info.getLmIconPath();
                    ImageLoader.getInstance().displayImage(photoUrl, viewHolder.msgIcon, options, null);
                }
            } else if (msgType.equalsIgnoreCase("1")) {
                viewHolder.msgIcon.setImageResource(ResUtil.getResofR(mContext).getDrawable("message_system_ic"));
            } else if (msgType.equalsIgnoreCase("3") || msgType.equalsIgnoreCase("4")) {
                viewHolder.msgIcon.setImageResource(ResUtil.getResofR(mContext).getDrawable("message_reply_ic"));
            }

            viewHolder.msgTitle.setText(info.getThreadName());
            viewHolder.msgContent.setText(FaceConversionUtil.getInstace().getExpressionString(
                    mContext, info.getLmContent()));
            viewHolder.msgTime.setText(DateUtil.formatDateInList(info.getLmCreateTime()));

            int unReadSize = info.getUcount();
            // A count of 0 or less sets the badge to GONE so it takes no space; otherwise it shows
            // the number, for example 3 as "3".
            if (unReadSize > 0) {
                viewHolder.unreadCount.setVisibility(View.VISIBLE);
                viewHolder.unreadCount.setText(String.valueOf(info.getUcount()));
            } else {
                viewHolder.unreadCount.setVisibility(View.GONE);
            }
            // A new listener is created on each bind, so the delete target always matches the
            // position and peer currently shown.
            viewHolder.deleteView.setOnClickListener(new DeleteButtonListener(position, info.getPeer()));

        }


        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    class DeleteButtonListener implements View.OnClickListener {

        /**
         * Holds the row position passed from getView, not a database id; it is used as the index
         * into mThreadList.
         */
        private int threadId;
        private String peerjid;

        DeleteButtonListener(int id, String jid) {
            threadId = id;
            peerjid = jid;
        }

        @Override
        public void onClick(View v) {
            // Repeated taps while a confirmation is open are ignored, because hasDialog stays true
            // until the dialog is dismissed or one of its buttons is pressed.
            if (!hasDialog) {
                AlertDialog builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_DARK).setTitle(null)
                        .setMessage("是否删除此条消息！")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountsDbAdapter accountdb = AccountsDbAdapter.getInstance(mContext);
                                // Deletes by peer in the database, then removes the row by index,
                                // so the list position and the peer must refer to the same thread.
                                accountdb.deleteMessageThreadByPeer(peerjid);

                                mThreadList.remove(threadId);
                                notifyDataSetChanged();
                                dialog.dismiss();

                                AccountsDbAdapter accountsdb = AccountsDbAdapter.getInstance(mContext);
                                // The unread total is read again from the database after the
                                // delete, and the host activity must be a MainActivity for the
                                // badge update.
                                int unreadcount = accountsdb.getThreadUnreadCount();
                                ((MainActivity) homeFragment.getActivity()).setSelfNotice(unreadcount);
                                hasDialog = false;
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                hasDialog = false;
                            }
                        }).create();

                // Covers dismissals that come from neither button, such as back or an outside tap,
                // so the flag is always released.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hasDialog = false;
                    }
                });
                // Set before show so that a second tap arriving at once cannot open another
                // dialog.
                hasDialog = true;
                builder.show();
            }


        }
    }


}
