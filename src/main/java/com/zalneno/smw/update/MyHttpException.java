/*
 * Exception carrying a string code and a user message. The int constructor maps the constants
 * declared at the end of the class to fixed messages; the other constructor takes both values
 * directly.
 */
package com.zalneno.smw.update;

public class MyHttpException extends Exception {
	private static final long serialVersionUID = 329342837482379L;

	private String code;
	private String msg;

	public MyHttpException(int code) {
		this.code = String.valueOf(code);

		// NETWORK_ERROR and any unlisted code fall through to "network_error". super() gets no
		// text here, so getMessage() is null and getMsg() must be used.
		switch (code) {
		case TIME_OUT: 
			this.msg = "链接超时，请稍后再试";
			break;
		case IO_EXCEPTION:
			this.msg = "网络状况不稳定，请稍后再试";
			break;
		case PROTOCOL_EXCEPTION:
			this.msg = "无响应";
			break;
		default:
			this.msg = "network_error";
			break;
		}
	}

	public MyHttpException(String msg, String code) {
		super(msg);
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public static final int TIME_OUT = 10005;
	public static final int IO_EXCEPTION = 10006;
	public static final int PROTOCOL_EXCEPTION = 10007;
	public static final int NETWORK_ERROR = 10008;
}
