/*
 * Receives push broadcasts, turns a byte payload into a JSON push message, updates per-user task
 * counters, then fetches the full message by its id and routes it to local storage, an optional
 * system notification and an unread-count broadcast. onReceive decodes the payload and hands it to
 * processCustomMessage, which parses it with the shared Gson instance and calls
 * UserProxy.getPushMessage. That request's onSuccess builds a MessageModel and a NotificationModel
 * from the detail response and ends in startToBroadcast. Nothing after the detail request happens
 * unless the request reports success, because onFailed does nothing.
 */
package com.zalneno.smw.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.JPushMessageModel;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.NotificationModel;
import com.zalneno.smw.model.PushDetailModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.NotificationUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义推送消息接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * Shared by the payload parse and by the detail-response parse inside the request callback.
     */
    private Gson gson = new Gson();


    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // Only the action number picks the path: 10001 reads a payload, 10002 reads a client id,
        // and any other value is ignored.
        switch (bundle.getInt("action")) {
            case 10001:

                String taskid = bundle.getString("taskid");


                String messageid = bundle.getString("messageid");

                byte[] payload = bundle.getByteArray("payload");

                // A missing payload ends handling; otherwise its bytes are decoded with the
                // platform default charset before JSON parsing.
                if (payload != null) {
                    String data = new String(payload);
                    processCustomMessage(context, data);
                }
                break;
            case 10002:
                String clientid = bundle.getString("clientid");

                break;
            default:
                break;
        }
    }


    private void processCustomMessage(Context context, String extras) {
        // Gson returns null for an empty string, and that ends handling before any storage or
        // network work.
        JPushMessageModel response = gson.fromJson(extras, JPushMessageModel.class);
        if (response != null) {
            final String msgType = response.msgType;
            AccountsDbAdapter dbadpter = AccountsDbAdapter.getInstance(context);
            UserModel usermodel = dbadpter.getActiveAccount();
            // Every type other than "5" needs an active account, so those pushes are dropped when
            // nobody is signed in; type 5 continues with usermodel possibly null.
            if (!msgType.equals("5") && usermodel == null) {
                //jpushmessage 类型为5时可以无用户推送
                return;
            }

            final String pushid = response.id;
            final String sbutitle = response.title;

            // Types 6_1 and 6_2 share one counter and 6_3 has another, each keyed by user id; for
            // user 42 with rewardTask42 stored as 2, a 6_1 push writes 3. These counters change
            // before, and regardless of, the detail request.
            if (msgType.equals("6_1") || msgType.equals("6_2")) {
                NotificationModel notifi = new NotificationModel();
                notifi.setType(NotificationModel.MsgType.REWARDTASK);
                notifi.setMsgContent(sbutitle);
                int rewardCount = SpUtils.getIntToSp(context, "rewardTask" + usermodel.getmUserid(), 0);
                SpUtils.putValueToSp(context, "rewardTask" + usermodel.getmUserid(), ++rewardCount);
            } else if (msgType.equals("6_3")) {
                NotificationModel notifi = new NotificationModel();
                notifi.setType(NotificationModel.MsgType.GETTASK);
                notifi.setMsgContent(sbutitle);
                int getTaskCount = SpUtils.getIntToSp(context, "getTask" + usermodel.getmUserid(), 0);
                SpUtils.putValueToSp(context, "getTask" + usermodel.getmUserid(), ++getTaskCount);
            }

            // Without a push id no detail is requested, so nothing is stored, shown or broadcast.
            if (!pushid.isEmpty()) {

                UserProxy.getInstance(context).getPushMessage(pushid, new UserProxy.VertifyLoginCallback() {
                    @Override
                    public void onSuccess(String body) {
                        PushDetailModel detailModel = gson.fromJson(body, PushDetailModel.class);
                        // The body is parsed a second time as a plain JSON object only to reach
                        // obligate, which holds JSON text inside a string; if the body fails to
                        // parse, obligate is treated as an empty string.
                        JSONObject jsonbody = null;
                        try {
                            jsonbody = new JSONObject(body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String oblitr = jsonbody != null ? jsonbody.optString("obligate") : "";
                        JSONObject oblijs = null;
                        // An empty or non-JSON obligate makes this throw and leaves oblijs null,
                        // so types 3 and 4 keep the detail's own title and msg. Example: obligate
                        // "{\"event\":\"E\",\"comment\":\"C\"}" gives title E and msg C for those
                        // types.
                        try {
                            oblijs = new JSONObject(oblitr);
                        } catch (JSONException e) {
                            Log.e("ABCD", "  " + e.toString());
                            e.printStackTrace();
                        }
                        if (detailModel != null) {
                            AccountsDbAdapter dbadpter = AccountsDbAdapter.getInstance(context);
                            if (dbadpter != null) {
                                String type = detailModel.msgType;
                                MessageModel message = new MessageModel();
                                message.setCreateTime(detailModel.createTime);
                                message.setIcon(detailModel.icon);
                                message.setIsRead(0);
                                message.setIsReplyed(0);
                                message.setMsgType(type);
                                message.setIsTaskbar(detailModel.isTaskbar);
                                String msg = detailModel.msg;
                                String title = detailModel.title;
                                String notiftitle = "";

                                message.setPushId(detailModel.id);
                                // If the type matches none of the branches below, the notification
                                // type stays unset, but the message is still stored and broadcast.
                                NotificationModel notifi = new NotificationModel();

                                // These comparisons ignore case, unlike the exact equals checks
                                // made earlier on the outer push type.
                                if (type.equalsIgnoreCase("3")) {
                                    if (oblijs != null) {
                                        title = oblijs.optString("event");
                                        msg = oblijs.optString("comment");
                                    }
                                    notifi.setType(NotificationModel.MsgType.QUESTION);

                                } else if (type.equalsIgnoreCase("4")) {

                                    if (oblijs != null) {
                                        title = oblijs.optString("event");
                                        msg = oblijs.optString("comment");
                                    }
                                    notifi.setType(NotificationModel.MsgType.NEWS);

                                } else if (type.equalsIgnoreCase("1")) {

                                    notifi.setType(NotificationModel.MsgType.SYSTEM);

                                } else if (type.equalsIgnoreCase("2")) {
                                    // For type 2 the peer is the sender id, and the stored title
                                    // is the sender name instead of the detail title.
                                    notifi.setType(NotificationModel.MsgType.SERVICE);
                                    message.setPeer(detailModel.senderId);
                                    title = detailModel.msgSender;

                                } else if (type.equalsIgnoreCase("5")) {
                                    notifi.setType(NotificationModel.MsgType.INFORMATION);

                                } else if (type.equalsIgnoreCase("6_1") || type.equalsIgnoreCase("6_2")) {
                                    notifi.setType(NotificationModel.MsgType.REWARDTASK);

                                } else if (type.equalsIgnoreCase("6_3")) {
                                    notifi.setType(NotificationModel.MsgType.GETTASK);
                                }
                                // The notification body is the title of the original push, not the
                                // detail msg.
                                notifi.setMsgContent(sbutitle);
                                message.setMsg(msg);
                                message.setTitle(title);
                                message.setMsgSender(detailModel.msgSender);


                                if (oblijs != null) {
                                    message.setObligate(oblijs.toString());
                                }


                                message.setSenderId(detailModel.senderId);
                                message.setUrl(detailModel.url);

                                // The active account is read again because the callback runs
                                // later; for type 5 with nobody signed in, the user id stays
                                // unset.
                                UserModel usermodel = dbadpter.getActiveAccount();
                                if (usermodel != null) {
                                    message.setUserId(usermodel.getmUserid());
                                }

                                // notiftitle is still empty here, so both branches end with
                                // AppConfig.localnotiftitle. The only difference is that types 5,
                                // 6_1, 6_2 and 6_3 are not written through updateMessage, while
                                // every other type is.
                                if (type.equalsIgnoreCase("5") || type.equalsIgnoreCase("6_1") || type.equalsIgnoreCase("6_2") || type.equalsIgnoreCase("6_3")) {
                                    if (notiftitle != null && notiftitle.isEmpty()) {
                                        notiftitle = AppConfig.localnotiftitle;
                                    }
                                } else {

                                    //服务端数据存储
                                    notiftitle = AppConfig.localnotiftitle;
                                    dbadpter.updateMessage(message);
                                }


                                notifi.setEvent(message);

                                final String finalnotiftitle = notiftitle;
                                final PushDetailModel finalModel = detailModel;
                                final NotificationModel finalNotifi = notifi;

                                startToBroadcast(context, finalNotifi, finalnotiftitle, finalModel);


                            }
                        }


                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
            }
        }
    }

    /**
     * True only when CommonUtil.getPackageName returns a non-empty value equal to this app's
     * package name; an empty or null result gives false.
     */
    private boolean isRun(Context context) {
        String inf = CommonUtil.getPackageName(context);
        if (!TextUtils.isEmpty(inf)) {
            if (inf.equals(context.getPackageName())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * A system notification needs three things: the is_accept_message setting (true when never
     * set), isRun returning false, and a detail isTaskbar of "1". The update_unread_count
     * broadcast is sent in every case, after any notification.
     */
    private void startToBroadcast(Context context, NotificationModel mode, String message, PushDetailModel model) {
        //发送消息前查询一下设置的接收消息的设置
        boolean isSwich = SpUtils.getBooleanToSp(context, "is_accept_message", true);
        //如果不在前台显示运行的时候才通知通知栏
        if (isSwich && !isRun(context)) {
            if (model.isTaskbar.equalsIgnoreCase("1")) {
                //taskbar为1时在通知栏显示消息
                //设置状态栏显示
                String description = NotificationUtil.getInstance().getDescriptor(context.getApplicationContext(), model.id, mode);
                NotificationUtil.getInstance().showSystemNotification(context.getApplicationContext(), message, description, mode);
            }
        }


        Intent intent = new Intent("update_unread_count");
        context.sendBroadcast(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
