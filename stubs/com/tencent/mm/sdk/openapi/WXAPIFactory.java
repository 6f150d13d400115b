/*
 * Stand-in for the old WeChat SDK's WXAPIFactory and the WeChat app behind it. No payment is ever made:
 * sendReq(PayReq) records the order and answers it as WeChat does, by starting the app's
 * <package>.wxapi.WXPayEntryActivity with a PayResp in the intent, whose errCode is ERR_COMM (not paid)
 * unless a test has called setNextPayAnswer. Other requests are recorded and not answered.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    private static final int COMMAND_PAY_BY_WX = 5;

    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    private static int nextPayAnswer = BaseResp.ErrCode.ERR_COMM;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }

    /** 仅供测试：下一笔支付的答复（BaseResp.ErrCode），只用一次，之后恢复为 ERR_COMM（未支付） */
    public static synchronized void setNextPayAnswer(int errCode) {
        nextPayAnswer = errCode;
    }

    /** 仅供测试：已发给 WeChat 的请求 */
    public static synchronized List<BaseReq> getSentRequests() {
        return new ArrayList<BaseReq>(sentRequests);
    }

    private static synchronized int takePayAnswer() {
        int answer = nextPayAnswer;
        nextPayAnswer = BaseResp.ErrCode.ERR_COMM;
        return answer;
    }

    private static synchronized void record(BaseReq req) {
        sentRequests.add(req);
    }

    private static class StandInWXAPI implements IWXAPI {

        private final Context context;

        StandInWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            record(req);
            if (!(req instanceof PayReq)) {
                // False even though the request was recorded; WeChat's sendReq returns true once
                // WeChat takes the request.
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = takePayAnswer();
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only pay answers are passed on; WeChat's handleIntent also delivers other commands'
            // answers, such as sign-in.
            if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }
}
