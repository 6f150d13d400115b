package com.zalneno.smw.model;

import java.io.Serializable;

/**
 * Fixed serialVersionUID, so compatible field changes keep older serialized replies readable.
 */
public class ServiceCommentChild implements Serializable {

    private static final long serialVersionUID = 1L;
    private String evaluateId = null;                  // 回复ID
    private String serviceId = null;                   // 服务ID
    private String userId = null;                      // 回复人ID
    private String nickname = null;                    // 回复人用户名
    private String toUserId = null;                    // 被回复人ID
    private String toNickname = null;                  // 被回复人用户名
    private String level = null;                       // 评论级别，"2" 为回复
    private String content = null;                     // 回复内容
    private String createTime = null;                  // 回复时间

    /**
     * getId and setId read and write evaluateId; no accessors carry that field's own name.
     */
    public String getId() {
        return evaluateId;
    }

    public void setId(String id) {
        this.evaluateId = id;
    }

    /**
     * serviceId can be set but has no getter in this class.
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToNickname() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
