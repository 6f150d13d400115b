package com.zalneno.smw.model;

import java.util.List;

/**
 * 问题详情及机构回答（CW0021）
 */
public class VoiceQuestoinResModel {

	/**
	 * Every field has a getter only.
	 */
	private String user_id;             // 提问者ID
	private String name;                // 提问者名称
	private String title;               // 标题
	private String content;             // 问题内容
	private String address;             // 地点
	private String create_time;         // 提问时间
	/**
	 * One path has no comma; "a.jpg,b.jpg" splits into two paths.
	 */
	private String image_url;           // 图片相对路径，多个以逗号分隔
	private int comment_num;            // 回答数
	private String node_name;           // 办理状态，"已解决" 为已解决
	/**
	 * Holds only the organisation answers; user answers come separately (CW0023).
	 */
	private List<VoiceAnswerModel> govCommentList;   // 机构回答

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAddress() {
		return address;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getComment_num() {
		return comment_num;
	}

	public String getNode_name() {
		return node_name;
	}

	public List<VoiceAnswerModel> getGovCommentList() {
		return govCommentList;
	}
}
