/*
 * Runs a city picker screen: a list of cities fed by a cursor loader into CityListAdapter, topped
 * by two header rows, one for the device's located city and one for a grid of recommended cities.
 * Picking a city from any of these three places follows the same path: the code and name are
 * stored in shared preferences, VoicePublicFragment's data is cleared, CityListCache is asked for
 * that city, a push tag is set, message 28 goes to the handler given through setHandler, and the
 * back stack is popped. mHandler drives a retry of location: a start message shows a progress
 * dialog and schedules an end message two seconds later, which reads AppContext.locationCity again
 * and updates the header. Each loader result first rebuilds the recommended list from rows whose
 * level is above zero, then replaces the adapter's cursor. findView and setListener read mView,
 * which onCreateView assigns.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.SplashActivity;
import com.zalneno.smw.ui.adapter.CityListAdapter;
import com.zalneno.smw.ui.widget.AlphabetScrollBar;
import com.zalneno.smw.ui.widget.GridViewWrapper;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CityListCache;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own loader callback, click listener, pager listener, list item listener and alphabet
 * bar listener, so every event for this screen arrives at a method of this class.
 */
public class CityListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener
        ,ViewPager.OnPageChangeListener
        , AdapterView.OnItemClickListener
        , AlphabetScrollBar.OnAlphabetTouchedListener {

    private ListView mListView;
    private CityListAdapter mAdapter;
    /**
     * Root view inflated in onCreateView; findView looks up the title bar and panels inside it.
     */
    private View mView;
    private RelativeLayout mDisplayContactLayout;
    private LinearLayout mNoContactsLayout;

    /**
     * Title bar widgets, assigned in findView; the left button closes the picker only when the
     * host is MainActivity, since setListener wires it only there.
     */
    public TextView tvTitle;
    public NumButton btn_topleft;
    public NumButton btn_topright;


    private AlphabetScrollBar mAlphabetScrollBar;

    /**
     * Host activity, set in onAttach, which runs before onCreateView, so resource lookups through
     * ResUtil and preference writes can use it.
     */
    private Context mContext;
    private CityListDbAdapter mCityListDbAdapter;

    /**
     * Created on first use and reused by each later show call.
     */
    private ProgressDialog pd;

    /**
     * Codes handled by mHandler: UPLOADING shows the progress dialog, and the result codes below
     * hide it, some also showing a toast.
     */
    public static final int UPLOADING = 0;

    public static final int NO_CONTACTS_LOCAL = 1;

    /**
     * 未找到最新通讯录
     */
    public static final int NO_CONTACTS_SERVER = 2;

    /**
     * 找到最新通讯录
     */
    public static final int FOUND_CONTACTS = 3;

    /**
     * 服务器或格式错误
     */
    public static final int FOUND_CONTACT_ERROR = 4;

    /**
     * 通讯录有交集了
     */
    public static final int HAVE_FRIEND = 6;

    /**
     * 有新好友更新
     */
    public static final int UPDATE_UNREAD_FRIEND = 7;


    /**
     * 显示通讯录
     */
    public static final int DISPLAY_CONTACTS = 8;

    /**
     * 无通讯录
     */
    public static final int NO_CONTACTS = 9;

    public static final int MSG_SEND_REQUEST_SUCCESS = 10;
    public static final int MSG_SEND_REQUEST_FAIL = 11;
    public boolean searching = false;
    /**
     * Rebuilt on every loader result and kept sorted by level, lowest first; drives the
     * recommended header.
     */
    private List<CityListModel> recommendcitylist = new ArrayList<CityListModel>();

    /**
     * Second list header; refreshRecommendTab hides it when no row qualifies as recommended.
     */
    private View recommCityView;

    /**
     * Owner's handler given through setHandler; it gets message 28 after each city is chosen, and
     * is skipped when null.
     */
    private Handler sHandler;



    /**
     * Paired codes: START shows progress and schedules END, which rereads the located city.
     */
    public static final int MSG_START_LOCATION = 12;
    public static final int MSG_END_LOCATION = 13;
    /**
     * Text view inside the location header row, assigned in addListviewHeaderOrFooter and updated
     * again by MSG_END_LOCATION.
     */
    public TextView location_name;
    /**
     * Most recent confirm dialog; its button listener dismisses it through this field, so a newer
     * dialog replaces the reference.
     */
    private Dialog gdialog;


    /**
     * Shows the shared progress dialog with a custom layout that cannot be dismissed by touching
     * outside it.
     */
    private void showProgressDialog(){
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
        }
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The layout is set after show(), because show() triggers the dialog's own creation, which
        // would otherwise replace this content.
        pd.setContentView(ResUtil.getResofR(mContext).getLayout("progress"));
        
    }

    /**
     * Does nothing when no dialog was ever created.
     */
    private void hideProgressDialog(){
        if(pd != null){
            pd.dismiss();
        }
    }

    /**
     * Built with the default constructor, so messages run on the thread that created the fragment,
     * where the UI can be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_START_LOCATION:
                    showProgressDialog();
                    // No callback from the location request is used; the located city is simply
                    // read again after a fixed 2000 ms delay.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_END_LOCATION),2000);
                    break;

                case MSG_END_LOCATION:
                    hideProgressDialog();

                    // Final so that the click listener created below can read it.
                    final String locationCity = ((AppContext)getActivity().getApplicationContext()).locationCity;
                    if (locationCity != null && !locationCity.isEmpty()) {
                        // The last character is dropped before display and lookup; a
                        // four-character stored name shows as its first three.
                        location_name.setText(locationCity.substring(0,locationCity.length()-1));
                        if(locationCity != null && !locationCity.isEmpty()) {
                            final CityListModel containCity = CityListDbAdapter.getInstance((Activity) getActivity()).searchSingleCity(locationCity.substring(0, locationCity.length() - 1));
                            // The located city is not in the database: the header loses its click
                            // action, a notice is shown and the text turns gray.
                            if (containCity == null) {
                                location_name.setOnClickListener(null);
                                gdialog = DialogUtil.singleConfirm(getActivity(), "", "您的定位城市" + locationCity + "尚未开通市民服务，请选择其他城市信息", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (gdialog != null) {
                                            gdialog.dismiss();
                                        }
                                    }
                                });
                                location_name.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("location_city_gray_color")));
                            }else {
                                // The city is looked up again at click time instead of reusing
                                // containCity from this message.
                                location_name.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final CityListModel scontainCity = CityListDbAdapter.getInstance((Activity) getActivity()).searchSingleCity(locationCity.substring(0, locationCity.length() - 1));


                                        String scitycode = scontainCity.getCityCode();
                                        String scityname = scontainCity.getCityName();

                                        // Saved city code and name are what the rest of the app
                                        // reads as the current selection.
                                        SpUtils.putValueToSp(mContext, "selected_city_code", scitycode);
                                        SpUtils.putValueToSp(mContext, "selected_city_name", scityname);


                                        //清空之前城市的声音数据
                                        VoicePublicFragment.clearData(mContext);

                                        // 通知城市数据更新
                                        CityListCache.getCityList(scitycode, null);


                                        //设置tag
                                        Tag[] tagParam = new Tag[1];
                                        // In the integration server type a fixed tag is set in
                                        // place of the city code.
                                        if (com.zalneno.smw.config.ServerConfig.CURRENT_TYPE == com.zalneno.smw.config.ServerConfig.PROTYPE.INTEGRATION) {
                                            Tag t = new Tag();
                                            t.setName("111111");
                                            tagParam[0] = t;
                                            PushManager.getInstance().setTag(mContext.getApplicationContext(), tagParam);
                                        } else {
                                            Tag t = new Tag();
                                            t.setName(scitycode);
                                            tagParam[0] = t;
                                            PushManager.getInstance().setTag(mContext.getApplicationContext(), tagParam);
                                        }


                                        DialogUtil.toast(getActivity(), "您选择的城市是" + scityname);
                                        if (sHandler != null) {
                                            // Tells the owner that a city was chosen; the value 28
                                            // must match what that handler expects.
                                            sHandler.obtainMessage(28).sendToTarget();
                                        }
                                        // Closes the picker by returning to the previous back
                                        // stack entry.
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                });
                            }

                        }

                    } else {
                        DialogUtil.toast(getActivity(), "定位失败,请稍后再试");
                    }
                    break;

                // Both missing-user results hide progress and show the same toast.
                case NO_CONTACTS_LOCAL:
                case NO_CONTACTS_SERVER:
                    hideProgressDialog();
                    DialogUtil.toast(getActivity(), "用户不存在");
                    break;
                case FOUND_CONTACTS:
                    hideProgressDialog();
                    break;
                case HAVE_FRIEND:
                    hideProgressDialog();
                    break;
                case FOUND_CONTACT_ERROR:
                    hideProgressDialog();
                    DialogUtil.toast(getActivity(), "错误，请稍后再试！");
                    break;
                case UPLOADING:

                    showProgressDialog();
                    break;
            }

        }
    };

    /**
     * Must be called before a city is chosen for the owner to hear about the selection.
     */
    public void setHandler(Handler handler){
        sHandler = handler;
    }
    /**
     * Builds the list with its two headers, starts the loader, and on first use warns when the
     * located city is not offered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {

        //创建数据库
        mCityListDbAdapter = CityListDbAdapter.getInstance(getActivity());

        mView = inflater.inflate(ResUtil.getResofR(mContext).getLayout("city_list_fragment"), container, false);
        mAlphabetScrollBar = (AlphabetScrollBar) mView
                .findViewById(ResUtil.getResofR(mContext).getId("alphabet_scroll_bar"));
        // The scroll bar is optional in the layout; without it alphabet jumps are not available.
        if (mAlphabetScrollBar != null) {
            mAlphabetScrollBar.setListener(this);
        }
        mAdapter = createListAdapter();
        mListView = (ListView) mView.findViewById(ResUtil.getResofR(mContext).getId("friends_list"));
        //找到ListView
        if (mListView == null) {
            // The list view is required; a layout without it fails here instead of later.
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is "
                            + "'ResUtil.getResofR(mContext).getId(\"friends_list\")'");
        }
        mListView.setOnItemClickListener(this);
        //设置ListView的头

        addListviewHeaderOrFooter(inflater,mListView);
        // Set only after the headers are added, since older Android versions throw when
        // addHeaderView is called after an adapter is set.
        mListView.setAdapter(mAdapter);
        //载入数据
        getLoaderManager().initLoader(0, null, this);

        //尚未选择城市时，提示定位城市是否已开通
        if(SpUtils.getStringToSp(getActivity(),"selected_city_code").isEmpty()) {
            // Runs only while no city has been saved yet, that is while the stored code is empty.
            String locationCity = ((AppContext) getActivity().getApplicationContext()).locationCity;
            if (locationCity != null && !locationCity.isEmpty()) {
                CityListModel containCity = CityListDbAdapter.getInstance((Activity) getActivity()).searchSingleCity(locationCity.substring(0, locationCity.length() - 1));
                if (containCity == null) {
                    gdialog = DialogUtil.singleConfirm(getActivity(), "", "您的定位城市" + locationCity + "尚未开通市民服务，请选择其他城市信息", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (gdialog != null) {
                                gdialog.dismiss();
                            }

                        }
                    });
                }
            }
        }

        // Returned view becomes mView for findView and setListener.
        return mView;
    }


    /**
     * Plain alert with one confirm button; the title is skipped when empty and must not be null,
     * as isEmpty is called on it.
     */
    protected void displayDialog(final String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);
        if (!title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }


    /**
     * True when either the GPS or the network provider is enabled, false only when both are off.
     */
    public static final boolean isOpenLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending end message so the delayed two-second step cannot run against a
        // destroyed fragment.
        mHandler.removeMessages(MSG_END_LOCATION);
        // Detaching the adapter lets the list drop its cursor; any exception here is ignored.
        try {
            mListView.setAdapter(null);
        } catch (Exception e) {

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for ResUtil and SpUtils calls in the rest of the class.
        mContext = activity;
    }


    /**
     * 为ListView添加头定位城市和头推荐城市
     * @param inflater
     * @param listView
     */
    protected void addListviewHeaderOrFooter(final LayoutInflater inflater,
                                             final ListView listView) {
        //定位城市
        View locationView = LayoutInflater.from(getActivity()).inflate(
                ResUtil.getResofR(mContext).getLayout("city_list_top_location_item"), listView, false);

        // Added as selectable, so the two headers take list positions 0 and 1, which onItemClick
        // relies on.
        listView.addHeaderView(locationView, null, true);

        location_name = (TextView) locationView.findViewById(ResUtil.getResofR(mContext).getId("location_name"));

        // Three cases: null shows a retry prompt, empty leaves the header untouched, and any other
        // value shows the city.
        String locationCity = ((AppContext)getActivity().getApplicationContext()).locationCity;
        if(locationCity == null){
            location_name.setText("定位失败，请稍后重试");
            location_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With both providers off, a dialog asks the user to enable location instead
                    // of requesting it.
                    if(!CityListFragment.isOpenLocation(CityListFragment.this.getActivity())){
                        gdialog = DialogUtil.singleConfirm(CityListFragment.this.getActivity(), "定位服务未开启", "请在系统设置中开启定位服务！", new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if (gdialog != null) {
                                    gdialog.dismiss();
                                }
                            }
                        });
                    }else {
                        ((AppContext)getActivity().getApplicationContext()).requestLocation();
                        // Starts the timed progress flow that rereads locationCity two seconds
                        // later.
                        mHandler.obtainMessage(MSG_START_LOCATION).sendToTarget();
                    }

                }
            });

        }else {
            if (!locationCity.isEmpty()) {
                location_name.setText(locationCity.substring(0,locationCity.length()-1));
                // Looked up once here; the click listener below captures this result.
                final CityListModel scontainCity = CityListDbAdapter.getInstance((Activity) getActivity()).searchSingleCity(locationCity.substring(0,locationCity.length()-1));
                if (scontainCity == null){
                    // Gray text marks a located city that has no database entry.
                    location_name.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("location_city_gray_color")));
                }

                location_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A city without an entry only shows a toast and keeps the picker open.
                        if (scontainCity == null) {
                            DialogUtil.toast(getActivity(), "此城市尚未开通，请从列表中选择其他城市");
                        } else {
                            String scitycode = scontainCity.getCityCode();
                            String scityname = scontainCity.getCityName();

                            SpUtils.putValueToSp(mContext, "selected_city_code", scitycode);
                            SpUtils.putValueToSp(mContext, "selected_city_name", scityname);


                            //清空之前城市的声音数据
                            VoicePublicFragment.clearData(mContext);

                            // 通知城市数据更新
                            CityListCache.getCityList(scitycode, null);


                            //设置tag
                            Tag[] tagParam = new Tag[1];
                            if (com.zalneno.smw.config.ServerConfig.CURRENT_TYPE == com.zalneno.smw.config.ServerConfig.PROTYPE.INTEGRATION) {
                                Tag t = new Tag();
                                t.setName("111111");
                                tagParam[0] = t;
                                PushManager.getInstance().setTag(mContext.getApplicationContext(), tagParam);
                            } else {
                                Tag t = new Tag();
                                t.setName(scitycode);
                                tagParam[0] = t;
                                PushManager.getInstance().setTag(mContext.getApplicationContext(), tagParam);
                            }


                            DialogUtil.toast(getActivity(), "您选择的城市是" + scityname);
                            if (sHandler != null) {
                                sHandler.obtainMessage(28).sendToTarget();
                            }
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }

                });
            }
        }




        //推荐城市
        recommCityView = LayoutInflater.from(getActivity()).inflate(
                ResUtil.getResofR(mContext).getLayout("city_list_top_recommend_item"), listView, false);
        // Second header row; filled later by refreshRecommendTab once loader data arrives.
        listView.addHeaderView(recommCityView, null, true);

    }

    /**
     * Shows the recommended header with a fresh grid when the list has entries, otherwise hides
     * it.
     */
    private void refreshRecommendTab() {
        if (recommendcitylist.size() > 0) {
            if (recommCityView != null) {
                recommCityView.setVisibility(View.VISIBLE);

                LinearLayout recommContainer = (LinearLayout) recommCityView.findViewById(ResUtil.getResofR(mContext).getId("recommend_city_container"));

                // A new grid is built on each refresh; removeAllViews below replaces the earlier
                // grid rather than stacking it.
                GridViewWrapper gridViewWrapper = new GridViewWrapper(getActivity(), recommendcitylist);
                View view = gridViewWrapper.getView();
                gridViewWrapper.setSelectListener(new GridViewWrapper.SelectListener() {
                    @Override
                    public void onSelectListener(CityListModel selectBean) {

                        // Same selection steps as the other paths, with the toast shown before
                        // CityListCache is asked for the city.
                        SpUtils.putValueToSp(mContext, "selected_city_code", selectBean.getCityCode());
                        SpUtils.putValueToSp(mContext, "selected_city_name", selectBean.getCityName());

                        //清空之前城市的声音数据
                        VoicePublicFragment.clearData(mContext);

                        //设置tag
                        Tag[] tagParam = new Tag[1];
                        if (com.zalneno.smw.config.ServerConfig.CURRENT_TYPE == com.zalneno.smw.config.ServerConfig.PROTYPE.INTEGRATION) {
                            Tag t = new Tag();
                            t.setName("111111");
                            tagParam[0] = t;
                            PushManager.getInstance().setTag(mContext.getApplicationContext(), tagParam);
                        } else {
                            Tag t = new Tag();
                            t.setName(selectBean.getCityCode());
                            tagParam[0] = t;
                            PushManager.getInstance().setTag(mContext.getApplicationContext(), tagParam);
                        }
                        DialogUtil.toast(getActivity(), "您选择的城市是" + selectBean.getCityName());
                        // 通知城市数据更新
                        CityListCache.getCityList(selectBean.getCityCode(), null);
                        if (sHandler != null) {
                            sHandler.obtainMessage(28).sendToTarget();
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

                recommContainer.removeAllViews();
                recommContainer.addView(view);
            }
        } else {
            //无推荐的城市

            if(recommCityView != null){
                // With no recommended cities the header row collapses entirely.
                recommCityView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选中对应的城市
     *
     * @param adapterView
     * @param view
     * @param position
     * @param id
     * @see AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {


        // Positions 0 and 1 are the two headers and are ignored here; their own views handle
        // clicks.
        if (position > 1) {


            //点击的是城市，而不是拼音
            int adjustPosition = position - mListView.getHeaderViewsCount();
            // Header count is subtracted to get the adapter index; with two headers, position 2
            // maps to adapter row 0.
            CityListModel entity = mAdapter.getCityListModel(adjustPosition);


            String scitycode = entity.getCityCode();
            String scityname = entity.getCityName();
            //只有状态为已开通的城市才能跳过

            if ("2".equals(entity.getOpenState())) {
                // Cities whose open state is "2" only show a toast and stay unselected, with the
                // picker left open.
                DialogUtil.toast(getActivity(),"您选择的城市正在建设中");
            }else {

                SpUtils.putValueToSp(mContext, "selected_city_code", scitycode);
                SpUtils.putValueToSp(mContext, "selected_city_name", scityname);


                //清空之前城市的声音数据
                VoicePublicFragment.clearData(mContext);

                // 通知城市数据更新
                CityListCache.getCityList(scitycode, null);


                //设置tag
                Tag[] tagParam = new Tag[1];
                if (com.zalneno.smw.config.ServerConfig.CURRENT_TYPE == com.zalneno.smw.config.ServerConfig.PROTYPE.INTEGRATION) {
                    Tag t = new Tag();
                    t.setName("111111");
                    tagParam[0] = t;
                    PushManager.getInstance().setTag(mContext.getApplicationContext(), tagParam);
                } else {
                    Tag t = new Tag();
                    t.setName(scitycode);
                    tagParam[0] = t;
                    PushManager.getInstance().setTag(mContext.getApplicationContext(), tagParam);
                }

                DialogUtil.toast(getActivity(), "您选择的城市是" + scityname);
                if (sHandler != null) {
                    sHandler.obtainMessage(28).sendToTarget();
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // No context menu item is handled here.
        return false;
    }

    protected CityListAdapter createListAdapter() {
        // Starts with no cursor; data arrives in onLoadFinished through swapCursor.
        return new CityListAdapter(getActivity(), null);
    }

    @Override
    public void onClick(View v) {
        // Only the left title button is handled; it closes the picker.
        if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {

            getActivity().getSupportFragmentManager().popBackStack();

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Resets the alphabet bar as soon as a page drag starts.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mAlphabetScrollBar.reset();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }


    @Override
    protected void findView() {
        // Runs after onCreateView, as it reads mView; the empty-state panel is always hidden here.
        mDisplayContactLayout = (RelativeLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("display_contact_panel"));
        mNoContactsLayout = (LinearLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("no_contact_layout"));


        mNoContactsLayout.setVisibility(View.GONE);

        tvTitle = (TextView) mView.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
        btn_topleft = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
        btn_topright = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
        tvTitle.setText("选择城市");


        // Inside SplashActivity the close button is hidden, so a city must be picked to leave this
        // screen.
        if(getActivity() instanceof SplashActivity){
            btn_topleft.setText("");
            btn_topleft.setVisibility(View.GONE);
        }else {
            btn_topleft.setText("");
            btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("close_dark_icon"));
            btn_topleft.setVisibility(View.VISIBLE);
        }
        btn_topright.setVisibility(View.GONE);
        // Reports the page under a name built from the title text set just above.
        setFragmentYouMengTongJi("设置_" + tvTitle.getText().toString());



    }

    @Override
    protected void setListener() {
        // The close button gets a listener only inside MainActivity.
        if(getActivity() instanceof MainActivity){
            btn_topleft.setOnClickListener(this);
        }

    }
    @Override
    public String getUmsAgentPageName() {
        return "城市列表";
    }

    @Override
    public void onAlphabetTouched(String alphabet) {
        // binarySearch expects the adapter's sections to be sorted; an absent letter gives a
        // negative result and the list does not move.
        int section = Arrays.binarySearch(mAdapter.getSections(), alphabet);
        if (section >= 0) {
            // Header rows are added to the section start; a section starting at adapter row 10
            // with two headers selects list position 12.
            int position = mAdapter.getPositionForSection(section)
                    + mListView.getHeaderViewsCount();
            mListView.setSelection(position);
        }
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Created without a query; the adapter fills one in through configureLoader, and when
        // there is no adapter the loader is returned as created.
        CursorLoader loader = new CursorLoader(mContext, null, null,
                null, null, null);
        if (mAdapter != null) {
            mAdapter.configureLoader(loader);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mAdapter != null) {
            // The recommended list is cleared first so each load rebuilds it instead of adding
            // duplicates.
            if (recommendcitylist != null)
                recommendcitylist.clear();
            setRecommendCitys(data);

            // swapCursor hands back the previous cursor without closing it, so it is closed here.
            Cursor oldCursor = mAdapter.swapCursor(data);
            if (oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // On reset the adapter drops its cursor, and the old one is closed the same way as in
            // onLoadFinished.
            Cursor oldCursor = mAdapter.swapCursor(null);
            if (oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    protected void setRecommendCitys(Cursor cursor) {
        // An empty or null cursor skips the loop and the refresh, so the recommended header keeps
        // its previous state.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                //citycode
                String citycode = cursor.getString(cursor.getColumnIndex("city_code"));
                String cityname = cursor.getString(cursor.getColumnIndex("city_name"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                // Only rows with a level above zero are recommended.
                if (level > 0) {
                    CityListModel citymodel = new CityListModel();
                    citymodel.setCityCode(citycode);
                    citymodel.setCityName(cityname);
                    citymodel.setLevel(level);
                    // 排序
                    int pos = 0;
                    // Insertion sort: pos counts leading entries whose level is not greater; with
                    // levels 1,1,3 a new level 1 goes at index 2, keeping equal levels in cursor
                    // order.
                    for (CityListModel entity : recommendcitylist) {
                        if (entity.getLevel() <= level) {
                            pos++;
                        } else {
                            break;
                        }
                    }
                    recommendcitylist.add(pos, citymodel);
                }
                cursor.moveToNext();
            }
            // Refreshed once after all rows are read, not for each row.
            refreshRecommendTab();
        }
    }


}
