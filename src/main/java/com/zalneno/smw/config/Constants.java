/*
 * Pieces for a request text: POST_HEAD + head + POST_BODY + body + POST_END gives
 * {"head":head,"body":body}.
 */
package com.zalneno.smw.config;

/**
 * 公共常量
 */
public class Constants {

    /** 请求报文：{"head":头部,"body":内容} */
    public static final String POST_HEAD = "{\"head\":";
    public static final String POST_BODY = ",\"body\":";
    public static final String POST_END = "}";

    /** 图片尺寸类型 */
    public enum ImageType {
        SMALL, LARGE, DETAIL, BACKGROUND
    }
}
