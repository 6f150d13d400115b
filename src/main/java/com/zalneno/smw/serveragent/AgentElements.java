/*
 * Collects, as interface constants, the string keys for request and response fields. Keys are
 * case-sensitive, so constants that differ only in case are not interchangeable. Some different
 * names also hold the same text.
 */
package com.zalneno.smw.serveragent;

public interface AgentElements {
    String RESPONSE_DATA = "responseData";
    String RESULTLIST = "resultList";

    /**
     * NAME and UPPERNAME differ only in case, as do PASSWORD and PASSWORDX; a lookup with the
     * wrong one misses the field.
     */
    String NAME = "name";
    String CODEKEY = "CODEKEY";
    String CODE = "CODE";
    String LEVEL = "level";
    String PASSWORD = "password";
    /**
     * SITEID and LOWERSITEID hold the same value, siteid, while UPPERSITEID is its upper-case
     * form.
     */
    String SITEID = "siteid";
    String VCODE = "VCODE";
    String VALID = "VALID";
    String MOBILENUM = "MOBILENUM";
    String NICKNAME = "NICKNAME";
    String PASSWORDX = "PASSWORD";
    String FINDTYPE = "FINDTYPE";
    String PWDSTRENGTH = "PWDSTRENGTH";
    String LOGIN = "LOGIN";

    /**
     * The LOWER names are not lower-case forms of their plain counterparts: LOWERNAME is cityName
     * and LOWERCODE is cityCode.
     */
    String LOWERNAME = "cityName";
    String LOWERCODE = "cityCode";
    String LOWERMOBILENUM = "mobilenum";
    String LOWERLOGIN = "login";
    String LOWERSITEID = "siteid";
    String LOWERNICKNAME = "nickname";

    String UPPERNAME = "NAME";
    String UPPERSITEID = "SITEID";

    String GOVCOMMENTLIST = " govCommentList";

    String HEAD = "head";

    String HTTP_APP_ID = "HTTP_APP_ID";
    String HTTP_APP_KEY = "HTTP_APP_KEY";

    String ERR_CODE = "errCode";
    String ERR_MSG = "errMsg";
    String RTNCODE = "rtnCode";
    String RTNMSG = "rtnMsg";
    String CITYORDER = "cityOrder";
    String OPEN_STATE = "openState";

    //CityListAgent
    String CITYLIST_BODY = "cityList";
    String HOT_CITYLIST_BODY = "hotCityList";

    String BODY = "body";

    //问政服务
    String EVENTID = "EVENT_ID";
    String ANSWER_CONTENT = "ANSWER_CONTENT";

    //城用户管理
    String CONTEXT = "CONTEXT";
    String HEADPHOTOURL = "headphotourl";
    String IDCARD = "IDCARD";
    String HEADPHOTO = "HEADPHOTO";
    String USERNAME = "username";
    String WEATHER = "weather";
    String TEMPERATURE = "temperature";
    String WEATHERIOCN = "weatherIocn";
    String TYPE = "type";
    String SERVICETEL = "serviceTel";

    //保存验证信息中的信息
    String EMAILISBOUND = "emailisbound";
    String MOBILEISBOUND = "mobileisbound";
    String BIRTHDAY = "birthday";
    String SEX = "sex";
    String EMAIL = "email";
    String IDCARDCODE = "idcardcode";
    String USERID = "userid";
    String ISFIRSTLOGIN = "isfirstlogin";
    String TOKEN = "TOKEN";
    String ACCESSTICKET = "accessTicket";
    String APPID = "appId";

    //服务评价信息
    String SERVICE_COMMENT_SERVICE_ID = "serviceId";
    String SERVICE_COMMENT_PARENTID = "parentId";
    /**
     * Same text as LEVEL; likewise, SERVICE_COMMENT_PARENTID matches VOICE_INFO_COMMENT_PARENTID.
     */
    String SERVICE_COMMENT_LEVEL = "level";
    String SERVICE_COMMENT_EVALUATE_ID = "evaluateId";

    //个人资料修改
    String MODIFY_TIME = "motifytime";
    String UPDATE_BASE64_DATA = "base64Data";

    // session 中保存的userId ,username
    String USER_NAME = "USER_NAME";
    String USER_ID = "USER_ID";

    /**
     * PAGE_NO and PAGE_SIZE are different strings from the pageIndex and pageSize keys below, so
     * one set cannot stand in for the other in a key lookup.
     */
    String PAGENO = "PAGE_NO";
    String PAGESIZE = "PAGE_SIZE";
    String BUSINESSTYPE = "BUSINESSTYPE";
    String AUTH = "AUTH";
    String PIC_URL = "pic_url";
    String HTML_URL = "html_url";
    String SENDERID = "senderId";

    String VEHICLELIMIT = "vehicleLimit";
    String FROMPID = "FROMPID";
    String FROMUSERNAME = "FROMUSERNAME";
    String FROMUSERID = "FROMUSERID";
    String COMMENT_ID = "COMMENT_ID";
    String CITY_QUESTION_ID = "CITYTHING_ID";
    String COMMENT_USERNAME = "COMMENT_USERNAME";
    String COMMENT_USERID = "COMMENT_USERID";

    //语音智能
    String VOICE_INFO_BUSINESSTYPE = "businesstype";
    String VOICE_INFO_SITENO = "siteNo";
    String VOICE_INFO_SORT_TYPE = "sortType";
    String VOICE_INFO_PAGE_INDEX = "pageIndex";
    /**
     * pageIndex2 and pageSize2 are keys distinct from pageIndex and pageSize.
     */
    String VOICE_INFO_PAGE_INDEX2 = "pageIndex2";
    String VOICE_INFO_PAGE_SIZE = "pageSize";
    String VOICE_INFO_PAGE_SIZE2 = "pageSize2";

    /**
     * Same text as VOICE_INFO_COMMENT_ARTICLEID below.
     */
    String VOICE_INFO_ARTICLE_ID = "articleId";
    String VOICE_INFO_CHANNEL_NAME = "channelname";


    // Comment
    String VOICE_INFO_COMMENT_ARTICLEID = "articleId";
    String VOICE_INFO_COMMENT_PARENTID = "parentId";
    String VOICE_INFO_COMMENT_ISROOTREPLY = "isRootReply";
    String VOICE_INFO_COMMENT_CONTENT = "content";
    /**
     * Same value as LOWERNICKNAME, while NICKNAME is its upper-case form.
     */
    String VOICE_INFO_COMMENT_NAME = "nickname";
    String VOICE_INFO_COMMENT_TOKEN = "token" ;
    String VOICE_INFO_COMMENT_TO_NICKNAME = "toNickname";
    String VOICE_INFO_COMMENT_TO_USERID = "toUserId";
    String VOICE_INFO_COMMENT_ID = "id";

}
