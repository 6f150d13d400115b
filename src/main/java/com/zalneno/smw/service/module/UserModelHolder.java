/*
 * Lazily creates a single holder that caches the active account read from the accounts database. A
 * null model means no account is active, and callers such as the profile click handler treat that
 * as logged out.
 */
package com.zalneno.smw.service.module;

import android.content.Context;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;

/** 缓存用户信息*/

public class UserModelHolder {
    private static UserModelHolder instance;
    private UserModel userModel;

    private UserModelHolder(){}

    public static UserModelHolder getInstance(){
        if(instance == null){
            instance = new UserModelHolder();
            instance.refreshUserModel(AppContext.appContext);
        }
        return instance;
    }

    public void refreshUserModel(Context context){
        AccountsDbAdapter dBAdapter = AccountsDbAdapter.getInstance(context);
        this.userModel =dBAdapter.getActiveAccount();
    }

    /**
     * Until refreshUserModel runs again, getUserModel returns null.
     */
    public void clearUserModel(){
        this.userModel = null;
    }

    public UserModel getUserModel(){
        return this.userModel;
    }
}
