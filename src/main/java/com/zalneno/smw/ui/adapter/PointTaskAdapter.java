/*
 * Binds a list of point-earning tasks to rows that show the task name, a signed point amount and a
 * completed or pending look. getView fills a recycled ViewHolder for each row, and one click
 * listener per inflated row reads whatever model the holder currently carries. A tap on a pending
 * task leads by points_type either to an in-app fragment chosen by a code in points_url or to
 * PluginActivity with a URL parsed from JSON. The phone-number task goes through toUpdatePhoneNum,
 * which chooses login, binding or verification from the stored account.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.PointTypeModel;
import com.zalneno.smw.model.ServiceInfo;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.BindPhoneNumCaptchaFragment;
import com.zalneno.smw.ui.fragment.ChangeGenderFragment;
import com.zalneno.smw.ui.fragment.IdentifyVertifyFragment;
import com.zalneno.smw.ui.fragment.PersonalInfoFragment;
import com.zalneno.smw.ui.fragment.RealNameFragment;
import com.zalneno.smw.ui.fragment.VoicePublicFragment;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

public class PointTaskAdapter extends BaseAdapter {

    private BaseFragment fragment;
    private Context context;
    private List<PointTypeModel> models;
    private Gson gson;

    public PointTaskAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        gson = new Gson();
    }

    /**
     * Returns 0 until setModels has been called, so the list can be attached before data arrives.
     */
    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    /**
     * Only valid for 0 <= position < getCount(); it reads models directly with no null check.
     */
    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Fetched before the branch so that new and recycled rows are both bound from the same
        // model below.
        final PointTypeModel model = models.get(position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(fragment.getActivity(),
                    ResUtil.getResofR(context).getLayout("point_task_item_view"), null);
            holder = new ViewHolder();
            holder.tv_point_count = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("tv_point_count"));
            holder.tv_task_name = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("tv_task_name"));
            holder.iv_next = (ImageView) convertView.findViewById(ResUtil.getResofR(context).getId("iv_next"));
            // Set only once per inflated view, so it must not capture the outer model; it reads
            // holder.model, which the bind step below updates every time the view is reused.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PointTypeModel model = holder.model;
                    // The arrow is hidden for completed tasks (lecount 0), so this check turns
                    // taps on completed rows into no-ops.
                    if(holder.iv_next.getVisibility() == View.VISIBLE) {
                        String points_type = model.points_type;
                        String points_url = model.points_url;
                        // Codes not listed here fall through without any action, and so do the
                        // empty "60" and "71" branches.
                        if(points_type.equals("0")) {
                            if(points_url.equals("20")) { //完善个人信息
                                fragment.pushFragment(new PersonalInfoFragment(true));
                            } else if(points_url.equals("30")) { // 切换性别
                                fragment.pushFragment(new ChangeGenderFragment());
                            } else if(points_url.equals("40")) { // 完善手机号
                                toUpdatePhoneNum();
                            } else if(points_url.equals("50")) { // 实名制
                                fragment.pushFragment(new RealNameFragment());
                            } else if(points_url.equals("60")) {
                            } else if(points_url.equals("70")) {
                                fragment.pushFragment(VoicePublicFragment.getInstance());
                            } else if(points_url.equals("71")) {
                            }
                        }
                        else if (points_type.equals("1")) {
                            // points_url carries the service description as JSON
                            ServiceInfo info = gson.fromJson(points_url, ServiceInfo.class);
                            Activity activity = fragment.getActivity();
                            Intent intent = new Intent(activity,PluginActivity.class);
                            intent.putExtra("url",info.serviceUrl);
                            Log.i("Picker","url  = " + info.serviceUrl);
                            intent.putExtra("title",model.points_name);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
            convertView.setTag(holder);
        }
        // Must run on every bind, because the click listener attached at inflation reads the model
        // from the holder.
        holder.model = model;
        holder.tv_task_name.setText(model.getPoints_name());
        // A points_exchange of "0" shows a gain and any other value shows a spend; for example,
        // exchange "0" with count "5" displays "+5", while exchange "1" displays "-5".
        boolean positive = model.getPoints_exchange().equals("0");
        holder.tv_point_count.setText((positive ? "+" : "-") + model.getPoints_count());
        // An empty or null lecounts is treated as 0, which styles the task as completed.
        int lecount = parse(model.lecounts);
        // Both branches set every color, drawable and visibility, so a recycled row never keeps
        // the look of the task it showed before.
        if(lecount == 0) {
            holder.tv_task_name.setTextColor(0xffaaaaaa);
            holder.tv_point_count.setTextColor(0xffdb9393);
            holder.tv_point_count.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    ResUtil.getResofR(context).getDrawable("icon_completed_task"), 0);
            holder.iv_next.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_task_name.setTextColor(0xff000000);
            holder.tv_point_count.setTextColor(0xffd6352f);
            holder.tv_point_count.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    ResUtil.getResofR(context).getDrawable("icon_increase_point"), 0);
            holder.iv_next.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Prefers the fragment's activity as the Context and uses the context field only when there is
     * no fragment; both of the later branches still call fragment.pushFragment.
     */
    private void toUpdatePhoneNum(){
        Context mContext;
        if (fragment != null){
            mContext = fragment.getActivity();
        }else {
            mContext = context;
        }
        UserModel  mAccount = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
        // With no active account in the database, the user is sent to LoginActivity, and no
        // fragment is pushed.
        if (mAccount == null) {
            //初次登录
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        } else {
            int loginType = SpUtils.getIntToSp(mContext, "user_info03");
            com.umeng.socialize.utils.Log.i("Setting", "loginType: " + loginType);
            com.umeng.socialize.utils.Log.i("Setting", "mobileBound: " + mAccount.getmMobilesBound());

            // The binding screen opens only when the stored login type is 2 and the account has an
            // empty or null bound mobile; in every other case, the verification fragment opens.
            if ((2 == loginType) && TextUtils.isEmpty(mAccount.getmMobilesBound())) {
                fragment.pushFragment(new BindPhoneNumCaptchaFragment());
            } else {
                fragment.pushFragment(new IdentifyVertifyFragment());
            }
        }

    }

    public List<PointTypeModel> getModels() {
        return models;
    }

    /**
     * Sorts the caller's list in place by PointTypeModel's natural order and keeps that same list,
     * so later outside changes show through. A null list makes the sort throw. It does not call
     * notifyDataSetChanged, so the caller must do that.
     */
    public void setModels(List<PointTypeModel> models) {
        Collections.sort(models);
        this.models = models;
    }

    /**
     * Caches the row's views and the model now bound to it; the view stores it as its tag.
     */
    private static final class ViewHolder {
        PointTypeModel model;
        TextView tv_task_name;
        TextView tv_point_count;
        ImageView iv_next;
    }

    /**
     * Null or empty input gives 0; any other non-numeric text throws NumberFormatException, for
     * example from getView.
     */
    private static int parse(String str) {
        return TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
    }
}
