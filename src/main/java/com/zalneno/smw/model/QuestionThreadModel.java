/*
 * Holds one question-and-answer thread: event and user ids, the asker's name and photo, content,
 * creation time, image and address, title, the replier's name, the answer text and the answering
 * user's id. It also holds integer fields for status, net reply, top, accept, comment and
 * commenter type. Every field is private and has a plain getter and setter pair. The class is
 * Serializable, so instances can go through Java serialization.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

/**
 * 问答model
 *
 */
public class QuestionThreadModel implements Serializable
{

    /**
     * Fixed value, so serialized instances stay readable after the class changes; changing it
     * makes previously serialized data fail to load.
     */
    private static final long serialVersionUID = 9051928867432351584L;
    private String mEventId;
    /**
     * Held as a String, not a number, so callers must parse it before doing arithmetic.
     */
    private String mCommentNum;
    private String mContent;
    private String mUserId;
    private String mUserName;
    private String mUserPhoto;
    /**
     * Kept as a raw string, with no parsing or format check here.
     */
    private String mCreateTime;// 问答创建时间
    private String mImageUrl;
    /**
     * The int fields default to 0 when never set, so 0 cannot be told apart from a value that was
     * never assigned.
     */
    private int mStatus;// 状态
    private String mAddress;
    private int    mIsNetReply;
    private int mIsTop;
    /**
     * Has no m prefix, but is read and written through getIsAccept and setIsAccept like the other
     * fields.
     */
    private int isAccept;
    private int mHaveComment;
    private int mCommentUserType;
    private String mReplierName ;
    private String mAnswerContent;
    private String mTitle;
    private String mAnswerUserId;// 已回答用户id

    public String getEventId()
    {
        return mEventId;
    }

    /**
     * Setters store the value as given, with no null or format checks, so a null or empty id is
     * kept unchanged.
     */
    public void setEventId(String mEventId)
    {
        this.mEventId = mEventId;
    }

    public String getCommentNum()
    {
        return mCommentNum;
    }

    public void setCommentNum(String mCommentNum)
    {
        this.mCommentNum = mCommentNum;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public void setUserId(String mUserId)
    {
        this.mUserId = mUserId;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String mUserName)
    {
        this.mUserName = mUserName;
    }

    public String getUserPhoto()
    {
        return mUserPhoto;
    }

    public void setUserPhoto(String mUserPhoto)
    {
        this.mUserPhoto = mUserPhoto;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent(String mContent)
    {
        this.mContent = mContent;
    }

    public String getCreateTime()
    {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime)
    {
        this.mCreateTime = mCreateTime;
    }

    public String getImageUrl()
    {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl)
    {
        this.mImageUrl = mImageUrl;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public void setStatus(int mStatus)
    {
        this.mStatus = mStatus;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String mAddress)
    {
        this.mAddress = mAddress;
    }

    public int getIsNetReply()
    {
        return mIsNetReply;
    }

    public void setIsNetReply(int mIsNetReply)
    {
        this.mIsNetReply = mIsNetReply;
    }

    public int getIsTop()
    {
        return mIsTop;
    }

    public void setIsTop(int mIsTop)
    {
        this.mIsTop = mIsTop;
    }

    public int getHaveComment()
    {
        return mHaveComment;
    }

    public void setHaveComment(int mHaveComment)
    {
        this.mHaveComment = mHaveComment;
    }

    public int getCommentUserType()
    {
        return mCommentUserType;
    }

    public void setCommentUserType(int mCommentUserType)
    {
        this.mCommentUserType = mCommentUserType;
    }

    public String getReplierName()
    {
        return mReplierName;
    }

    public void setReplierName(String mReplierName)
    {
        this.mReplierName = mReplierName;
    }

    public String getAnswerContent()
    {
        return mAnswerContent;
    }

    public void setAnswerContent(String mAnswerContent)
    {
        this.mAnswerContent = mAnswerContent;
    }
    
    public int getIsAccept()
    {
        return isAccept;
    }

    public void setIsAccept(int isAccept)
    {
        this.isAccept = isAccept;
    }

    public String getmAnswerUserId()
    {
        return mAnswerUserId;
    }


    public void setmAnswerUserId(String mAnswerUserId)
    {
        this.mAnswerUserId = mAnswerUserId;
    }
    

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

}
