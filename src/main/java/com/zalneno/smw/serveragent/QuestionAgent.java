/*
 * Sends question-and-answer POST requests. Each public method picks a service key, appends it to
 * the question base URL from ServerConfig and calls sendPostRequest with a type tag. Where header
 * values are given, they are passed on unchanged. All replies are parsed by parseDefault, so the
 * tag does not change parsing here. Two methods choose their key at call time, one from the
 * current city and one from whether the user signed in through a third party.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class QuestionAgent extends BaseAgent {

    /**
     * Type tags handed to sendPostRequest. Their numbers are not in declaration order, so look
     * them up by name rather than by position.
     */
    private static final int GET_QUESTION_LIST = 1;
    private static final int GET_VOICE_ORG_ANSWER = 2;
    private static final int PUBLISH_QUESTION_OF_VOICE = 5;
    private static final int PUBLISH_QUESTION_OF_VOICE_THIRD = 6;
    private static final int PUBLISH_ANSWER_OF_VOICE = 7;
    private static final int GET_VOICE_USER_ANSWER = 3;
    private static final int UPLOAD_IMG_OF_VOICE = 4;
    private static final int GET_MYQUESTION_LIST = 8;
    private static final int GET_HTTP_HEAD = 9;
    private static final int ACCEPT_USER_ANSWER = 10;
    private static final int DELETE_USER_ANSWER = 11;
    private static final int REPLY_USER_ANSWER = 12;

    /**
     * The creator is set in the constructor, before any request can be made.
     */
    public QuestionAgent() {
        this.mRestCreator = new QuestionRestCreator();
    }

    private class QuestionRestCreator extends RestCreator {

        protected QuestionRestCreator() {
            super();
        }

        @Override
        protected JSONObject parseResponseStr(String responseStr, int parseType) {
            // parseType is ignored, so every question request is parsed alike.
            return parseDefault(responseStr);
        }
    }

    /**获取问答列表
     * @param parameters 包含接口C_SERVICE信息
     * @param cb
     */
    public void getQuestionList(HashMap<String, Object> parameters,
                                       AgentCallback cb, ContentValues headParams) {
        // In this class the callback comes before the header values in the parameter list, the
        // reverse of PayAgent.
        String server_info_key = "CW0020";//获取问答列表
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, GET_QUESTION_LIST, headParams);
    }

    /**获取网络请求头
     * @param parameters 包含接口
     * @param cb
     */
    public void getHttpHead(HashMap<String, Object> parameters, AgentCallback cb) {

        String server_info_key = "CW0029";
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        // Sent with null headers, unlike most requests here.
        sendPostRequest(url, parameters, cb, GET_HTTP_HEAD, null);
    }

    /**获取我的问答列表
     * @param parameters 包含接口C_SERVICE信息
     * @param cb
     */
    public void getMyQuestionList(HashMap<String, Object> parameters,
                                         AgentCallback cb, ContentValues headParams) {
        String server_info_key = "CW0024";//获取我的问答列表
        // Any city other than DEFAULT switches the key from CW0024 to CW0019. The type tag stays
        // GET_MYQUESTION_LIST either way.
        if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT){
            server_info_key = "CW0019";//获取我的问答列表
        }
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, GET_MYQUESTION_LIST, headParams);
    }
    /**发布答案
     * @param parameters 包括question_article_id 问答ID comment_text 评论内容
     * @param cb
     */
    public void sendAnswer(
            HashMap<String, Object> parameters, AgentCallback cb,
            ContentValues headparams) {

        String server_info_key = "CW0006";//发布答案
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, PUBLISH_ANSWER_OF_VOICE, headparams);
    }
    /**回答回答接口
     * @param parameters 包括question_article_id 问答ID comment_text 评论内容to-userid回复用户id objectid答案id
     * @param cb
     */
    public void replyAnswer(
            HashMap<String, Object> parameters, AgentCallback cb,
            ContentValues headparams) {

        String server_info_key = "CW0031";//回复答案
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        // Same base URL, tag and header handling as sendAnswer; only the key differs.
        sendPostRequest(url, parameters, cb, PUBLISH_ANSWER_OF_VOICE, headparams);
    }
    /**删除答案接口
     * @param parameters 包括U_qArticle quesId  U_qComment commentId
     * @param cb
     */
    public void deleteAnswer(
            HashMap<String, Object> parameters, AgentCallback cb,
            ContentValues headparams) {

        String server_info_key = "CW0030";//删除答案接口
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, DELETE_USER_ANSWER, headparams);
    }
    /**政府回答列表
     * @param parameters 包括question_article_id 问答ID
     * @param cb
     */
    public void getVoiceOrgAnswer(
            HashMap<String, Object> parameters, AgentCallback cb,
            ContentValues headparams) {

        String server_info_key = "CW0021";//获取问答的政府回答列表
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, GET_VOICE_ORG_ANSWER, headparams);
    }
    /**用户评论列表
     * @param parameters 包括question_article_id 问答ID
     * @param cb
     */
    public void getVoiceUserAnswer(
            HashMap<String, Object> parameters, AgentCallback cb,
            ContentValues headparams) {

        String server_info_key = "CW0023";//获取问答的用户评论列表
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, GET_VOICE_USER_ANSWER, headparams);
    }
    /**采纳答案
     * @param parameters 包括question_article_id 问答id  user_id 用户id  oriention 对应评论id
     * @param cb
     */
    public void acceptVoiceUserAnswer(
            HashMap<String, Object> parameters, AgentCallback cb,
            ContentValues headparams) {

        String server_info_key = "CW0028";//采纳问答的用户评论
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, ACCEPT_USER_ANSWER, headparams);
    }
    /**上传图片
     * @param parameters 包括list_obects
     * @param cb
     */
    public void uploadImageOfVoice(HashMap<String, Object> parameters,
                                   AgentCallback cb,
                                   ContentValues headparams) {
        String server_info_key = "CW0003";//上传问答图片
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, UPLOAD_IMG_OF_VOICE, headparams);
    }

    /**发表问答
     * @param parameters 包含QuestionAnswer对象经纬度
     * @param thirdLogging 是否是第三方登陆
     * @param cb
     */
    public void publishQuestionOfVoice(HashMap<String, Object> parameters,
                                       boolean thirdLogging,
                                       AgentCallback cb,
                                       ContentValues headParams){

        // The ordinary publish key and tag are the defaults. thirdLogging true switches both, to
        // CW0025 and PUBLISH_QUESTION_OF_VOICE_THIRD.
        int agentType = PUBLISH_QUESTION_OF_VOICE;
        String server_info_key = "CW0002";
        if (thirdLogging) {
            agentType = PUBLISH_QUESTION_OF_VOICE_THIRD;
                server_info_key = "CW0025";//第三方登陆发表问答
        }

        // The key is settled before the URL is built, so both branches share the same base URL.
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, agentType, headParams);
    }


    /**根据城市Code获取区域信息
     * @param parameters包含接口C_Servece信息
     * @param cb
     */
    public void getCityAreasByCityCode(HashMap<String, Object> parameters, AgentCallback cb) {
        String server_info_key = "CW0032";//获取地区信息
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        // Tag 0 and null headers, like getQuestionTypeByCityCode.
        sendPostRequest(url, parameters, cb, 0, null);
    }

    /**根据城市Code获取问答分类
     * @param parameters包含接口C_Servece信息
     * @param cb
     */
    public void getQuestionTypeByCityCode(HashMap<String, Object> parameters, AgentCallback cb) {
        String server_info_key = "CW0037";//获取问答分类
        String url = ServerConfig.getQuestionUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, 0, null);
    }
}
