/*
 * Stores a user's profile as private fields, each behind a get/set pair that keeps the m prefix in
 * its name, such as getmUserid. The class is serializable with a fixed version ID. Its one piece
 * of logic, hasRealNameVerify, decides from mLevel alone whether the profile counts as real-name
 * verified; no other field takes part in that check.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

public class UserModel implements Serializable
{
    /**
     * Pinned so that serialized objects stay readable across compatible field changes; changing
     * the value makes data serialized earlier fail to load.
     */
    private static final long serialVersionUID = 5411847046985129188L;
    private static final String TAG = "UserModel";
    /**
     * Every string field starts null, and the class never fills one in itself; only the setters
     * change them.
     */
    private String mName; // 姓名
    private String mNickname; // 昵称
    private String mLogin; // 登录
    private String mSex; // 性别
    private String mUserid; // userid
    private String mHeaderPhotoUrl; // 头像url
    private String mMobileNum; // 手机号
    private String mBirthday; // 生日
    private String mLevel; // 实名制信息
    private String mIdCardCode; // 身份证
    private String mEmail; // 邮箱
    private String mSiteId; // 区号
    private String mUrneapw; // 密码加密信息
    private String mIsfirstlogin; // 是否初次登录
    private String mMobilesBound; // 绑定过的手机号
    private String mEmailisbound; // 是否绑定邮箱
    /**
     * Defaults to false; its getter is named ismIsActive.
     */
    private boolean mIsActive; // 是否激活用户

    /**
     * An int code that stays 0 until setmUserSource runs.
     */
    private int mUserSource; // 用户来源

    public String getmUrneapw()
    {
        return mUrneapw;
    }

    public void setmUrneapw(String mUrneapw)
    {
        this.mUrneapw = mUrneapw;
    }

    /**
     * Returns true only when mLevel exactly equals one of six fixed codes: "0201", "02", "0203",
     * "0204", "0205" or "03". A null or empty mLevel gives false.
     */
    public boolean hasRealNameVerify()
    {
        boolean result = false;
        // The null test has to come first, because calling equals on a null mLevel would throw
        // NullPointerException.
        if (mLevel != null && !mLevel.isEmpty())
        {
            // Matching is exact and case-sensitive, so "0204" gives true, while "0202", or "02"
            // with a leading space, gives false.
            result = mLevel.equals("0201") || mLevel.equals("02") || mLevel.equals("0203") || mLevel.equals("0204")
                    || mLevel.equals("0205") || mLevel.equals("03");
        }
        return result;
    }

    public String getmUserid()
    {
        return mUserid;
    }

    public void setmUserid(String mUserid)
    {
        this.mUserid = mUserid;
    }

    public String getmLogin()
    {
        return mLogin;
    }

    public void setmLogin(String mLogin)
    {
        this.mLogin = mLogin;
    }

    public String getmNickname()
    {
        return mNickname;
    }

    public void setmNickname(String mNickname)
    {
        this.mNickname = mNickname;
    }

    public String getmLevel()
    {
        return mLevel;
    }

    public void setmLevel(String mLevel)
    {
        this.mLevel = mLevel;
    }

    public String getmHeaderPhotoUrl()
    {
        return mHeaderPhotoUrl;
    }

    public void setmHeaderPhotoUrl(String mHeaderPhotoUrl)
    {
        this.mHeaderPhotoUrl = mHeaderPhotoUrl;
    }

    public String getmSiteId()
    {
        return mSiteId;
    }

    public void setmSiteId(String mSiteId)
    {
        this.mSiteId = mSiteId;
    }

    public String getmMobileNum()
    {
        return mMobileNum;
    }

    public void setmMobileNum(String mMobileNum)
    {
        this.mMobileNum = mMobileNum;
    }

    public String getmIdCardCode()
    {
        return mIdCardCode;
    }

    public void setmIdCardCode(String mIdCardCode)
    {
        this.mIdCardCode = mIdCardCode;
    }

    public String getmSex()
    {
        return mSex;
    }

    public void setmSex(String mSex)
    {
        this.mSex = mSex;
    }

    public String getmBirthday()
    {
        return mBirthday;
    }

    public void setmBirthday(String mBirthday)
    {
        this.mBirthday = mBirthday;
    }

    public String getmEmail()
    {
        return mEmail;
    }

    public void setmEmail(String mEmail)
    {
        this.mEmail = mEmail;
    }

    public String getmMobilesBound()
    {
        return mMobilesBound;
    }

    public void setmMobilesBound(String mMobilesBound)
    {
        this.mMobilesBound = mMobilesBound;
    }

    public String getmEmailisbound()
    {
        return mEmailisbound;
    }

    public void setmEmailisbound(String mEmailisbound)
    {
        this.mEmailisbound = mEmailisbound;
    }

    public String getmIsfirstlogin()
    {
        return mIsfirstlogin;
    }

    public void setmIsfirstlogin(String mIsfirstlogin)
    {
        this.mIsfirstlogin = mIsfirstlogin;
    }

    public boolean ismIsActive()
    {
        return mIsActive;
    }

    public void setmIsActive(boolean mIsActive)
    {
        this.mIsActive = mIsActive;
    }

    public int getmUserSource()
    {
        return mUserSource;
    }

    public void setmUserSource(int mUserSource)
    {
        this.mUserSource = mUserSource;
    }

    public String getmName()
    {
        return mName;
    }

    public void setmName(String mName)
    {
        this.mName = mName;
    }

}
