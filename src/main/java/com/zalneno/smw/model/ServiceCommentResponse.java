/*
 * Holds one root comment: its text, author, creation time as text, owning item ID and its child
 * replies, plus an isTemp flag. The accessors only read and write the fields.
 */
package com.zalneno.smw.model;

import java.io.Serializable;
import java.util.List;

public class ServiceCommentResponse implements Serializable{
    
	/**
	 * Fixed so objects written by Java serialization can still be read after compatible field
	 * changes; writing also needs every ServiceCommentChild in childList to be serializable.
	 */
	private static final long serialVersionUID = 1L;
	private String evaluateId = null;                       // 评论ID
    private String content = null;                     // 评论内容
    private String serviceId = null;                    // 资讯ID
    private String createTime = null;                // 评论时间   
    private String userId = null;                      // 发布人ID
    private String nickname = null;               //评论用户名
    private List<ServiceCommentChild> childList = null;  //子评论数据

    /**
     * Defaults to false; only setTemp changes it.
     */
    private boolean isTemp = false;            //临时的评论，正在提交中或者提交出错的评论

    public boolean isTemp() {
        return isTemp;
    }
    
    public void setTemp(boolean temp) {
        isTemp = temp;
    }
        
    /**
     * Accessor names differ from the fields: getId/setId use evaluateId and
     * getArticleId/setArticleId use serviceId, so bean-style property lookups see id and
     * articleId.
     */
    public String getId() {
        return evaluateId;
    }
    
    public void setId(String id) {
        this.evaluateId = id;
    }
    
    public String getContent() {
        return content;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public String getArticleId() {
        return serviceId;
    }
    
    public void setArticleId(String articleId) {
        this.serviceId = articleId;
    }
    
    public String getCreateTime() {
        return createTime;
    }
    
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    /**
     * Returns the stored list itself, which is null until setChildList runs; edits made through it
     * change this comment's replies.
     */
    public List<ServiceCommentChild> getChildList() {
        return childList;
    }

    public void setChildList(List<ServiceCommentChild> childList) {
        this.childList = childList;
    }
    
}
