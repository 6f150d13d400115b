/*
 * Demo screen in the shared "subfragment_layout". Its click handler either sends one native click
 * event to StatisticProxy and confirms it in a dialog, opens PluginActivity on a bundled asset
 * page, or shows the H5 app list. It also holds helpers that swap in other fragments, which target
 * different containers and differ in whether they add to the back stack.
 */
package com.zalneno.smw.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.ResUtil;


public class FourthFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Looked up as a TextView, so the "btn_button" view only needs to be a TextView subclass in
     * the layout.
     */
    private TextView btn_button;
    private View ll;
    private TextView titleTv = null;
    private TextView descriptionTv = null;
    private Button h5Button = null;

    private Button h5listButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ll = inflater.inflate(ResUtil.getResofR(mContext).getLayout("subfragment_layout"), container, false);
        return ll;
    }

    protected void findView() {
        btn_button = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_button"));
        btn_button.setText("原生点击事件统计");
        titleTv = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("titiel_tv"));
        // These views are made visible here, so their default visibility comes from the shared
        // layout. The H5 list button is left as the layout sets it.
        titleTv.setVisibility(View.VISIBLE);
        descriptionTv = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("description_tv"));
        descriptionTv.setVisibility(View.VISIBLE);

        h5listButton = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("go_h5_list_button"));
        h5Button = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("go_h5_button"));
        h5Button.setVisibility(View.VISIBLE);
    }

    protected void setListener() {
        btn_button.setOnClickListener(this);
        h5Button.setOnClickListener(this);
        h5listButton.setOnClickListener(this);
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Replaces the content of frContent with ForgetPasswordFragment and adds it to the back stack
     * under the name "loginfragment".
     */
    void toForgetPassword() {
        ForgetPasswordFragment rf = new ForgetPasswordFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("loginfragment");
        ft.replace(ResUtil.getResofR(mContext).getId("frContent"), rf);
        ft.commitAllowingStateLoss();
    }

    void toSetting() {

        // Without addToBackStack, Back does not restore the previous fragment in frContent;
        // toPulishView below behaves the same way.
        RealNameFragment rnf = new RealNameFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(ResUtil.getResofR(mContext).getId("frContent"), rnf);
        ft.commitAllowingStateLoss();
    }

    void toPulishView() {
        FeedbackFragment fbf = new FeedbackFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(ResUtil.getResofR(mContext).getId("frContent"), fbf);
        ft.commitAllowingStateLoss();
    }

    void toVoicePublicView() {
        // Takes the fragment from VoicePublicFragment.getInstance instead of creating a new one,
        // then places it in fragment_container on the back stack.
        VoicePublicFragment vpf = VoicePublicFragment.getInstance();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("VoiceFragment");
        ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), vpf);
        ft.commitAllowingStateLoss();
    }


    void toWeatherFragment() {
        WeatherFragment vpf = new WeatherFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("Weather");
        ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), vpf);
        ft.commitAllowingStateLoss();
    }

    void toPlugin() {
        // Opens PluginActivity with the local asset page passed in the "url" extra.
        Intent i = new Intent(mContext, PluginActivity.class);
        String url = "file:///android_asset/jqmobi/index.html";
        i.putExtra("url", url);
        startActivity(i);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getResofR(mContext).getId("btn_button")) {





            // Sends one custom event with fixed field values and no value in the sixth argument.
            // The dialog that follows only confirms that the call was made.
            StatisticProxy.getInstance().onEvent(getActivity(), "cat-value", "ct-value", "av-value", "et-value", "el-value", null, "usr-value");

            new AlertDialog.Builder(getActivity()).setNegativeButton("确定", null).setMessage("原生点击事件统计数据已发送").show();
        }
        if (v.getId() == ResUtil.getResofR(mContext).getId("go_h5_button")
                ) {
            toPlugin();
        }
        if (v.getId() == ResUtil.getResofR(mContext).getId("go_h5_list_button")) {
            toH5List();
        }

    }

    /**
     * Shows a new H5AppListFragment in fragment_container and keeps this screen on the back stack.
     */
    void toH5List(){
        H5AppListFragment vpf = new H5AppListFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("H5AppListFragment");
        ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), vpf);
        ft.commitAllowingStateLoss();
    }

}
