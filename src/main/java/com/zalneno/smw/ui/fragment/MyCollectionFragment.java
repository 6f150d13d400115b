/*
 * Shows the user's collected services in a pull-to-refresh grid, fetched page by page from the
 * server, and lets the user select entries and remove them from the collection. The first load
 * starts from setListener, which needs the views that findView has looked up. The path is
 * getRemoteList, then refreshToken (renewing the access ticket when needed), then
 * queryTreasureList. Server callbacks merge results into the shared list through insertNewMsg and
 * post a message code to mListHandler, which updates the views. Edit mode shows a popup with
 * select-all and delete; a confirmed delete runs refreshTokenForCancel, then deleteCollection, and
 * the handler drops the selected ids from the list.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.CollectionListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.MyCollectionAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message codes for mListHandler; network callbacks post one of these instead of touching
     * views directly.
     */
    private static final int GET_COLLECTION_LIST_SUCCESS = 1001;
    private static final int GET_COLLECTION_LIST_FAIL = 1002;
    private static final int NO_MORE_DATA = 1003;
    private static final int CANCEL_COLLECTION_SUCCESS = 1004;
    private static final int CANCEL_COLLECTION_FAIL = 1005;
    private PullToRefreshGridView pullGridview;
    /**
     * Sent to the server as-is, starting at 0, and advanced only after a page comes back
     * non-empty.
     */
    private int pageNo = 0; // 当前页
    /**
     * Stays 0 until the first response; queryTreasureList treats 0 as "total unknown" and lets the
     * request through.
     */
    private int totalPageNo = 0;
    private int totalRecords = 0;
    private final int pageSize = 15;
    /**
     * Accumulates every page received; insertNewMsg keeps serviceId unique ignoring case, and a
     * successful delete removes entries in place.
     */
    private   List<CollectionListResponse.collectionItem> list = new ArrayList<>();
    private MyCollectionAdapter adapter = null;
    private LinearLayout whole_page_loading;
    protected CircleView mCircleView;
    private LinearLayout no_more_data_panel;
    private LinearLayout no_network_data_panel;
    private PopupWindow popupCollection;
    public TextView tvTitle;
    public NumButton btn_topleft, btn_topright;
    public TextView btn_select_all, btn_delete;
    private View bottom_panel;
    private View root;
    /**
     * Decides whether a grid tap opens the service or toggles its selection; it also decides
     * whether pulling is enabled.
     */
    private boolean editStatus = false;
    private Gson gson = new Gson();
    /**
     * Holds whichever confirm dialog is currently open, either the delete confirmation or the
     * real-name prompt.
     */
    private Dialog sDialog = null;
    /**
     * Progress dialog created by deleteCollection; both delete results dismiss it.
     */
    private Dialog mdialog;
    private LinearLayout shopping_panel;
    private LinearLayout llshopping;
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the fragment, so posted results are handled there rather than on the callback thread.
     */
    public Handler mListHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_COLLECTION_LIST_SUCCESS: {
                    if (whole_page_loading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopRender();
                        }
                        whole_page_loading.setVisibility(View.INVISIBLE);
                    }
                    // A non-empty list creates the adapter on first use and hands it the shared
                    // list.
                    if (list != null && list.size() > 0) {
                        if (adapter == null) {
                            adapter = new MyCollectionAdapter(getActivity());
                        }
                        adapter.setDataSource(list);
                        // The adapter is attached only once; later pages just notify it of the new
                        // data.
                        if (pullGridview.getRefreshableView().getAdapter() == null) {
                            pullGridview.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                        // The edit button stays hidden until there is at least one item to edit.
                        if (btn_topright.getVisibility() == View.INVISIBLE) {
                            btn_topright.setVisibility(View.VISIBLE);
                        }
                        no_more_data_panel.setVisibility(View.INVISIBLE);

                    } else {
                        // An empty result hides editing, closes the edit popup if open and shows
                        // the empty panel.
                        btn_topright.setVisibility(View.INVISIBLE);
                        popupCollection.dismiss();
                        no_more_data_panel.setVisibility(View.VISIBLE);
                    }
                    // Ends the pull-up indicator; each list case calls this so the grid is not
                    // left refreshing.
                    pullGridview.onRefreshComplete();

                    break;
                }
                case GET_COLLECTION_LIST_FAIL: {
                    if (whole_page_loading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopRender();
                        }
                        whole_page_loading.setVisibility(View.INVISIBLE);
                    }
                    DialogUtil.toast(getActivity(), "服务器异常，请稍后再试！");
                    pullGridview.onRefreshComplete();

                    break;
                }
                case NO_MORE_DATA: {
                    if (whole_page_loading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopRender();
                        }
                        whole_page_loading.setVisibility(View.INVISIBLE);
                    }
                    // NO_MORE_DATA means the last page came back empty; with items already shown
                    // it only toasts, otherwise it shows the empty state.
                    if (list != null && list.size() > 0) {
                        no_more_data_panel.setVisibility(View.INVISIBLE);
                        DialogUtil.toast(getActivity(), "不好意思，没有更多数据了");
                    } else {
                        btn_topright.setVisibility(View.INVISIBLE);
                        popupCollection.dismiss();
                        no_more_data_panel.setVisibility(View.VISIBLE);
                    }
                    pullGridview.onRefreshComplete();
                    break;
                }
                case CANCEL_COLLECTION_SUCCESS: {
                        if (mdialog != null) {
                            mdialog.dismiss();
                        }

                    // Removes each selected id from the list. The inner break right after remove
                    // stops iterating a list that was just changed. Example: selection [a, c] over
                    // list [a, b, c] leaves [b].
                    List<String> selectlist = adapter.getSelectedList();
                    for (String id : selectlist) {
                        for (CollectionListResponse.collectionItem item : list) {
                            if (item.serviceId.equalsIgnoreCase(id)) {
                                list.remove(item);
                                break;
                            }
                        }
                    }
                    // The selection is cleared after removal so refreshDeleteButton(0) resets the
                    // delete label and recomputes the select-all text.
                    adapter.getSelectedList().clear();
                    refreshDeleteButton(0);
                    DialogUtil.toast(getActivity(), "删除成功");
                    if (list != null && list.size() > 0) {
                        no_more_data_panel.setVisibility(View.INVISIBLE);

                    } else {
                        btn_topright.setVisibility(View.INVISIBLE);
                        popupCollection.dismiss();
                        no_more_data_panel.setVisibility(View.VISIBLE);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                // On failure the selection is left intact, so the user can press delete again.
                case CANCEL_COLLECTION_FAIL: {
                        if (mdialog != null) {
                            mdialog.dismiss();
                        }
                    DialogUtil.toast(getActivity(), "删除失败，请稍后重新删除");
                    break;
                }
                default:
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts and ids in this class are resolved by name through ResUtil rather than by
        // generated R constants.
        root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("my_collection_list_layout"), container, false);
        return root;
    }

    @Override
    protected void findView() {
        pullGridview = (PullToRefreshGridView) root.findViewById(ResUtil.getResofR(mContext).getId("pull_refresh_collection_list"));

        tvTitle = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));

        // titleName comes from the base class; this default is used when it is null or empty.
        if (TextUtils.isEmpty(titleName)) {
            titleName = "我的收藏";
        }
        tvTitle.setText(titleName);

        btn_topleft = (NumButton) root.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
        btn_topleft.setVisibility(View.VISIBLE);

        btn_topright = (NumButton) root.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
        btn_topright.setText("编辑");
        btn_topright.setVisibility(View.INVISIBLE);

        // The select-all and delete buttons live in a separate popup view, shown only while edit
        // mode is on.
        View popupRoot = getActivity().getLayoutInflater().inflate(ResUtil.getResofR(mContext).getLayout("collection_popupwindow"), null);
        popupCollection = new PopupWindow(popupRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btn_select_all = (TextView) popupRoot.findViewById(ResUtil.getResofR(mContext).getId("btn_select_all"));

        btn_delete = (TextView) popupRoot.findViewById(ResUtil.getResofR(mContext).getId("btn_delete"));

        whole_page_loading = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));
        // The spinner is added in code and started here; the list cases of the handler and the
        // offline branch of getRemoteList stop it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mCircleView = new CircleView(mContext, ResUtil.getResofR(mContext).getDrawable(AppConfig.localrefresh));
        mCircleView.setLayoutParams(params);
        whole_page_loading.addView(mCircleView);
        whole_page_loading.setVisibility(View.VISIBLE);
        if (mCircleView != null) {
            mCircleView.startRender();
        }
        no_more_data_panel = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
        no_network_data_panel = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("no_network_data_panel"));

        shopping_panel= (LinearLayout)root.findViewById(ResUtil.getResofR(mContext).getId("shopping_panel"));
        llshopping= (LinearLayout)root.findViewById(ResUtil.getResofR(mContext).getId("llshopping"));
        // The shopping entry is shown only when the current city is the default one.
        if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT){
            shopping_panel.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListener() {
        btn_topleft.setOnClickListener(this);
        btn_topright.setOnClickListener(this);
        pullGridview.setOnItemClickListener(this);
        llshopping.setOnClickListener(this);
        // Pull-down does nothing; only pull-up loads, requesting the next page through
        // refreshToken.
        pullGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> gridViewPullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> gridViewPullToRefreshBase) {
                // Each pull checks the network through CommonUtil, while the first load reads the
                // flag kept by AppContext.
                boolean networkStatus = CommonUtil.isNetworkAvailable(getActivity());

                if (networkStatus) {
                    refreshToken(true);
                } else {
                    DialogUtil.toast(getActivity(), "网络不可用");
                    pullGridview.onRefreshComplete();
                }
            }
        });

        btn_select_all.setOnClickListener(this);

        btn_delete.setOnClickListener(this);

        // The first page is requested here, once all listeners are in place.
        getRemoteList(false);

    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Back only closes the edit popup; the method returns false in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popupCollection.dismiss();


        }
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {

        // View ids are compared against ids looked up by name, so branches cannot use switch on
        // constants.
        if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
            popupCollection.dismiss();
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topright")) {
            // Leaving edit mode restores pull-up paging. Entering it disables pulling, so no new
            // page changes the list while items are being selected.
            if (editStatus) {
                if (adapter != null) {
                    editStatus = false;
                    btn_topright.setText("编辑");
                    popupCollection.dismiss();
                    adapter.setEditStatus(editStatus);
                    adapter.notifyDataSetChanged();
                    pullGridview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }

            } else {
                if (adapter != null) {
                    editStatus = true;
                    btn_topright.setText("取消");
                    popupCollection.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    adapter.setEditStatus(editStatus);
                    adapter.notifyDataSetChanged();
                    // Syncs the delete label with any selection kept from an earlier edit session.
                    refreshDeleteButton(adapter.getSelectedList().size());
                    pullGridview.setMode(PullToRefreshBase.Mode.DISABLED);

                }

            }
        } else if (v.getId() == ResUtil.getResofR(mContext).getId("btn_select_all")) {
            // Selects all when any item is unselected, otherwise clears the selection. Example: 3
            // of 5 selected selects all five; 5 of 5 selected clears them.
            if (adapter.getSelectedList().size() != adapter.getCount()) {
                btn_select_all.setText("取消全选");
                adapter.selectAllService(true);
                refreshDeleteButton(adapter.getSelectedList().size());

            } else {
                btn_select_all.setText("全选");
                adapter.selectAllService(false);
                refreshDeleteButton(0);

            }
            adapter.notifyDataSetChanged();

        } else if (v.getId() == ResUtil.getResofR(mContext).getId("btn_delete")) {
            // An empty selection never reaches deleteCollection, which relies on having at least
            // one id.
            if (adapter.getSelectedList().size() > 0) {

                sDialog = DialogUtil.confirm(mContext, "提示", "将取消对已选中服务的收藏，确认删除吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming dismisses this dialog inside refreshTokenForCancel before the
                        // delete request goes out.
                        refreshTokenForCancel();
                    }
                });
            } else {
                DialogUtil.toast(mContext, "请先选择服务");
            }

        }
        else if (v.getId() == ResUtil.getResofR(mContext).getId("llshopping")) {
            String url=ServerConfig.getCollectionUrl();
            toShopCollection(url);
        }
    }

    /**
     * Opens the shopping collection page in PluginActivity with its bars, right button and collect
     * action hidden.
     */
    private void toShopCollection(String url){
        Intent intent = new Intent(getActivity(), PluginActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("is_micro_topic", false);
        intent.putExtra("display_top_bar", false);
        intent.putExtra("is_hide_right",true);
        intent.putExtra("is_hide_collect",true);
        intent.putExtra("title","百城特色购-商品");
        intent.putExtra("HIDE_STATU_PANEL",true);
        intent.putExtra("serviceid", "");
        startActivity(intent);
    }
    /**
     * Follows the same ticket flow as refreshToken but ends in deleteCollection. With an empty
     * stored ticket it only dismisses the confirm dialog and sends nothing.
     */
    private void refreshTokenForCancel() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
        String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
        if (!accessTicket.isEmpty()) {
            // When isTicketOutOfTime() returns false the ticket is renewed first; when it returns
            // true the delete proceeds with the stored ticket.
            if (!AccessTicketProxy.getInstance(getActivity()).isTicketOutOfTime()) {
                AccessTicketProxy.getInstance(getActivity()).reGetaccessTicket(accessTicket, new AccessTicketProxy.reGetaccessTicketCallback() {
                    @Override
                    public void onSuccess(String accessTicket) {

                        // The renewal callback does not touch views itself; it moves the delete
                        // onto the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deleteCollection();
                            }
                        });

                    }

                    @Override
                    public void onFailed(int status) {

                    }

                    @Override
                    public void onFailed(String rtnMsg) {
                        // For this return code the active account is marked inactive locally, the
                        // stored ticket is removed, and the login screen is opened.
                        if (rtnMsg.equalsIgnoreCase("900902")) {
                            UserModel activateModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
                            if (activateModel != null) {
                                String mAccount = activateModel.getmUserid();
                                AccountsDbAdapter.getInstance(getActivity()).setUserActiveStatus(mAccount, false);
                            }
                            SpUtils.remove(getActivity(), "current_access_ticket");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }

                    }
                });
            } else {
                deleteCollection();
            }

        }
    }

    /**
     * Shows a progress dialog, then sends the selected ids as one comma-joined string.
     */
    private void deleteCollection() {
        mdialog = DialogUtil.showProgress(getActivity(), "删除中");
        StringBuffer sb = new StringBuffer();
        for (String str : adapter.getSelectedList()) {
            sb.append(str + ",");
        }
        String serviceStr = sb.toString();

        String areaId = SpUtils.getStringToSp(mContext, "selected_city_code");
        String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
        // The trailing comma is stripped before sending. Example: ids [a, b] build "a,b," and send
        // "a,b". With no ids the end index would be -1, so callers must ensure a non-empty
        // selection.
        UserProxy.getInstance(getActivity()).cancelCollection(serviceStr.substring(0, serviceStr.length() - 1), areaId, accessTicket, new UserProxy.VertifyLoginCallback() {
            @Override
            public void onSuccess(String bodyjson) {
                mListHandler.obtainMessage(CANCEL_COLLECTION_SUCCESS).sendToTarget();
            }

            @Override
            public void onFailed(String errorCode) {
                mListHandler.obtainMessage(CANCEL_COLLECTION_FAIL).sendToTarget();
            }
        });
    }

    /**
     * 获取收藏列表
     */

    private void getRemoteList(boolean refresh) {
        // Offline, no request is made: the spinner stops, editing is hidden, the no-network panel
        // is shown and the pull indicator is ended.
        boolean networkStatus = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
        if (networkStatus) {
            no_network_data_panel.setVisibility(View.INVISIBLE);
            refreshToken(refresh);
        } else {
            if (whole_page_loading != null) {
                if (mCircleView != null) {
                    mCircleView.stopRender();
                }
                whole_page_loading.setVisibility(View.INVISIBLE);
            }
            btn_topright.setVisibility(View.INVISIBLE);
            no_network_data_panel.setVisibility(View.VISIBLE);
            getLocalQuestions(pageNo);
            pullGridview.onRefreshComplete();
        }

    }

    private void getLocalQuestions(int spageNo) {
        int pageNum = spageNo - 1;

    }

    /**
     * @param b 根据access ticket 获取列表
     */
    private void refreshToken(final boolean b) {

        // The flag b is only carried through to queryTreasureList. An empty stored ticket makes
        // this a no-op, leaving the spinner running.
        String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
        if (!accessTicket.isEmpty()) {
            if (!AccessTicketProxy.getInstance(getActivity()).isTicketOutOfTime()) {
                AccessTicketProxy.getInstance(getActivity()).reGetaccessTicket(accessTicket, new AccessTicketProxy.reGetaccessTicketCallback() {
                    @Override
                    public void onSuccess(String accessTicket) {
                        // The list request is started on the UI thread after a successful renewal.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                queryTreasureList(b);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int status) {
                        // A numeric failure from renewal is reported as a list failure so the
                        // spinner and pull indicator stop.
                        mListHandler.obtainMessage(GET_COLLECTION_LIST_FAIL).sendToTarget();
                    }

                    @Override
                    public void onFailed(String rtnMsg) {
                        // Same sign-out handling as in refreshTokenForCancel for this return code.
                        if (rtnMsg.equalsIgnoreCase("900902")) {
                            UserModel activateModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
                            if (activateModel != null) {
                                String mAccount = activateModel.getmUserid();
                                AccountsDbAdapter.getInstance(getActivity()).setUserActiveStatus(mAccount, false);
                            }
                            SpUtils.remove(getActivity(), "current_access_ticket");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }

                    }
                });
            } else {
                queryTreasureList(b);
            }

        }
    }

    private void queryTreasureList(boolean b) {

        Map<String, String> param = new HashMap<String, String>();
        StringBuffer sburl = new StringBuffer();

        // Requests while the total is unknown (0) or pageNo is at most totalPageNo. Example:
        // totalPageNo 3 allows pageNo 0 through 3; at pageNo 4 it toasts and stops the pull.
        if (!(totalPageNo > 0 && pageNo <= totalPageNo || totalPageNo == 0)) {
            DialogUtil.toast(getActivity(), "不好意思，没有更多数据了");
            pullGridview.onRefreshComplete();
            return;
        }
        String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
        String areaid = SpUtils.getStringToSp(getActivity(), "selected_city_code");
        UserProxy.getInstance(getActivity()).getCollectionList(areaid, "1", String.valueOf(pageNo), String.valueOf(pageSize), accessTicket, new UserProxy.VertifyLoginCallback() {
            @Override
            public void onSuccess(String bodyjson) {
                // A null response or a null resultList posts no message at all.
                CollectionListResponse response = gson.fromJson(bodyjson, CollectionListResponse.class);
                if (response != null) {
                    // Both totals are overwritten by every response, so the paging guard uses the
                    // server's latest count.
                    totalPageNo = response.totalPage;
                    totalRecords = response.totalRecord;
                    List<CollectionListResponse.collectionItem> returnlist = response.resultList;
                    if (returnlist != null) {
                        // Items are merged into the shared list before the handler is told to
                        // refresh the grid.
                        for (CollectionListResponse.collectionItem msg : returnlist) {
                            insertNewMsg(msg);
                        }
                        // Only a non-empty page advances pageNo, so after an empty page the next
                        // pull asks for the same page number.
                        if (returnlist.size() > 0) {
                            pageNo++;
                            mListHandler.obtainMessage(GET_COLLECTION_LIST_SUCCESS).sendToTarget();
                        } else {
                            mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
                        }
                    }
                }

            }

            @Override
            public void onFailed(String errorCode) {
                mListHandler.obtainMessage(GET_COLLECTION_LIST_FAIL).sendToTarget();
            }
        });

    }

    /**
     * @param thread
     * @description 将新获取到的数据添加至列表中
     */
    public void insertNewMsg(CollectionListResponse.collectionItem thread) {
        // Matching serviceId ignoring case updates image, name, url and description in place;
        // other fields keep their old values. An item with an unseen id is appended at the end.
        for (CollectionListResponse.collectionItem entity : list) {
            if (thread.serviceId.equalsIgnoreCase(entity.serviceId)) {
                entity.serviceImage = thread.serviceImage;
                entity.serviceName = thread.serviceName;
                entity.serviceUrl = thread.serviceUrl;
                entity.serviceDescription = thread.serviceDescription;
                return;
            }

        }
        list.add(thread);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Outside edit mode, accessAuthority decides access: 1 opens directly, 2 needs a signed-in
        // user, and 3 or 4 also need one of the listed level codes. Any other value does nothing.
        if (!editStatus) {
            UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();

            CollectionListResponse.collectionItem item = (CollectionListResponse.collectionItem)adapter.getItem(position);
            switch (item.accessAuthority) {
                case 1:

                    toPluginActivity(item, userModel);

                    break;
                case 2:
                    if (userModel == null) {
                        toLoginActivity();
                    } else {
                        toPluginActivity(item, userModel);
                    }
                    break;
                case 3:
                case 4:
                    if (userModel == null) {
                        toLoginActivity();
                    } else {
                        // The break inside the if leaves the switch, so the real-name prompt below
                        // is skipped for these levels.
                        if (userModel.getmLevel().equalsIgnoreCase("0201") || userModel.getmLevel().equalsIgnoreCase("02")
                                || userModel.getmLevel().equalsIgnoreCase("0203") || userModel.getmLevel().equalsIgnoreCase("0204")
                                || userModel.getmLevel().equalsIgnoreCase("0205") || userModel.getmLevel().equalsIgnoreCase("03")) {
                            toPluginActivity(item, userModel);

                            break;
                        }
                        // The first listener dismisses the prompt and goes to real-name
                        // verification. The second logs a refusal event and dismisses it.
                        sDialog = DialogUtil.confirm(getActivity(), "", "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？", "放弃", "立即去", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sDialog.dismiss();
                                        toRealNameFragment();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String userId = "";
                                        if (userModel != null) {
                                            userId = userModel.getmUserid();
                                        }
                                        String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
                                        StatisticProxy.getInstance().onEvent(getActivity(), "m051001", cityId, CommonUtil.getVersion(getActivity()), "clk_other", "拒绝实名制认证", "", userId);
                                        if (sDialog != null) {
                                            sDialog.dismiss();
                                        }
                                    }
                                }
                        );


                    }
                    break;
            }
        } else {
            // In edit mode the adapter toggles the tapped item's selection, and the labels are
            // then synced with the new count.
            adapter.onItemClick(parent, view, position, id);
            if (adapter.getSelectedList().size() != adapter.getCount()) {
                btn_select_all.setText("全选");

            } else {
                btn_select_all.setText("取消全选");

            }
            refreshDeleteButton(adapter.getSelectedList().size());

        }
    }

    /**
     * Puts RealNameFragment in the container with a back-stack entry. commitAllowingStateLoss
     * keeps the commit from throwing if the activity state was already saved.
     */
    private void toRealNameFragment() {
        FragmentManager fm1 = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm1.beginTransaction();
        ft.addToBackStack("settingfragment");
        RealNameFragment lifeServiceFragment = new RealNameFragment();
        ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), lifeServiceFragment);
        ft.commitAllowingStateLoss();
    }

    private void toLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Logs a click event with the user id, empty when signed out, then opens the service. The top
     * bar is shown only when navigation equals 1.
     */
    private void toPluginActivity(CollectionListResponse.collectionItem item, UserModel userModel) {
        String userId = "";
        if (userModel != null) {
            userId = userModel.getmUserid();
        }
        String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
        StatisticProxy.getInstance().onEvent(getActivity(), "m0522", cityId, CommonUtil.getVersion(getActivity()), "clk_ser", item.serviceName, "", userId);
        Intent i = new Intent(getActivity(), PluginActivity.class);
        i.putExtra("url", item.serviceUrl);
        i.putExtra("title", item.serviceName);
        i.putExtra("is_micro_topic", false);
        i.putExtra("display_top_bar", item.navigation == 1);
        i.putExtra("serviceid", item.serviceId);
        getActivity().startActivity(i);
    }

    /**
     * Example: 2 selected gives "删除(2)" and 0 gives "删除". Select-all reads "取消全选" only when
     * selection size equals adapter count, which also holds for an empty adapter with nothing
     * selected.
     */
    private void refreshDeleteButton(int size) {

        if (size > 0) {
            btn_delete.setText("删除(" + size + ")");
        } else {
            btn_delete.setText("删除");
        }
            if (adapter.getSelectedList().size() != adapter.getCount()) {
                btn_select_all.setText("全选");

            } else {
                btn_select_all.setText("取消全选");

            }

    }


    /**
     * Logs a page view with the current time on every resume; the user id is empty when no account
     * is active.
     */
    @Override
    public void onResume() {
        super.onResume();
        String userId = "";
        UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
        if (userModel != null) {
            userId = userModel.getmUserid();
        }
        String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
        Long entryTime = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(), "m0522", cityId, CommonUtil.getVersion(getActivity()), "", userId, "我_我的收藏", "MyCollectionFragment", entryTime);
    }

}
