/*
 * Stand-in for the old WeChat SDK's BaseResp: WeChat's answer to a request, carried back to the app in the
 * extras of the intent that starts its wxapi activity (the real SDK's bundle keys).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
        int ERR_BAN = -6;
    }

    public int errCode;

    /** 命令类型（ConstantsAPI.COMMAND_*） */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
    }

    /** 没有错误码的答复按“一般错误”处理 */
    public void fromBundle(Bundle bundle) {
        // WeChat's SDK reads a missing code as 0 (ERR_OK); here it is ERR_COMM.
        errCode = bundle.getInt("_wxapi_baseresp_errcode", ErrCode.ERR_COMM);
    }
}
