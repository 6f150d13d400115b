package com.zalneno.smw.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 问题的回答（机构回答、网友回答及其下的回复）
 */
public class VoiceAnswerModel {

	/** 列表行类型（仅客户端）：0分隔，1机构回答，2网友回答，3回复，5暂无回答 */
	public int answerType;

	/**
	 * Public and also behind accessors; both reach the same field.
	 */
	public String user_id;              // 回答者ID；回复中为被回复者ID
	private String user_name;           // 回答者名称；回复中为被回复者名称
	private String answer_content;      // 回答内容
	private String create_time;         // 回答时间
	/**
	 * Any other value, including the default 0 when absent, means not accepted.
	 */
	private int is_accept;              // 1 为已采纳
	private String comment_id;          // 回答ID
	private String parent_id;           // 回复所属回答的ID
	private String comment_user_id;     // 回复者ID
	private String comment_username;    // 回复者名称
	private String top_time;            // 采纳时间
	/**
	 * Replies use this same class, so each reply can hold its own comment list.
	 */
	private List<VoiceAnswerModel> comment;   // 回答下的回复
	/**
	 * Read from the JSON key "user_type"; there is no setter, and it stays 0 when the key is
	 * absent.
	 */
	@SerializedName("user_type")
	private int userType;               // 1 管理员，2 政府机构

	public int getAnswerType() {
		return answerType;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAnswer_content() {
		return answer_content;
	}

	public void setAnswer_content(String answer_content) {
		this.answer_content = answer_content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getIs_accept() {
		return is_accept;
	}

	public void setIs_accept(int is_accept) {
		this.is_accept = is_accept;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getComment_user_id() {
		return comment_user_id;
	}

	public void setComment_user_id(String comment_user_id) {
		this.comment_user_id = comment_user_id;
	}

	public String getComment_username() {
		return comment_username;
	}

	public void setComment_username(String comment_username) {
		this.comment_username = comment_username;
	}

	public String getTop_time() {
		return top_time;
	}

	public void setTop_time(String top_time) {
		this.top_time = top_time;
	}

	public List<VoiceAnswerModel> getComment() {
		return comment;
	}

	public void setComment(List<VoiceAnswerModel> comment) {
		this.comment = comment;
	}

	public int getUserType() {
		return userType;
	}
}
