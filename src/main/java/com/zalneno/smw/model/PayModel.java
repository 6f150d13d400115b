/*
 * Carries the string fields of a payment order for a payment channel: merchant, device source,
 * order number and name, amount, currency, order time, goods content, asynchronous notify and
 * synchronous return addresses, user, signature type and signature. The class is Serializable, so
 * instances can go through Java serialization. It has an empty constructor and one that fills
 * every field, and toString prints all of them.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

public class PayModel implements Serializable{

	/**
	 * 
	 * @Title: 支付通道model
	 * @Package com.zalneno.smw.model
	 */
	private static final long serialVersionUID = 645850212655304077L;
	public String mer_no;// 商户号
	public String in_source;// 设备来源
	public String order_no;// 订单号
	public String subject_name;// 订单名称
	public String order_amt;// 订单金额
	public String order_ccy;// 货币类型
	public String order_time;// 下单时间
	public String order_content;// 商品信息
	public String notify_url;// 交易结果通知地址 异步
	public String return_url;// 交易结果返回地址 同步
	public String user_id;// 用户id
	public String sign_type;// 签名类型
	public String signature;// 签名信息

	
	public PayModel() {
	}
	
	/**
	 * Assigns all thirteen fields in parameter order; every parameter is a String, so swapping two
	 * arguments still compiles.
	 */
	public PayModel(String mer_no, String in_source, String order_no,
            String subject_name, String order_amt, String order_ccy,
            String order_time, String order_content, String notify_url,
            String return_url, String user_id, String sign_type,
            String signature)
    {
        this.mer_no = mer_no;
        this.in_source = in_source;
        this.order_no = order_no;
        this.subject_name = subject_name;
        this.order_amt = order_amt;
        this.order_ccy = order_ccy;
        this.order_time = order_time;
        this.order_content = order_content;
        this.notify_url = notify_url;
        this.return_url = return_url;
        this.user_id = user_id;
        this.sign_type = sign_type;
        this.signature = signature;
    }

    @Override
    public String toString()
    {
        // Lists all thirteen fields in declaration order; string concatenation turns a null field
        // into the text "null".
        return "PayModel [mer_no=" + mer_no + ", in_source=" + in_source + ", order_no=" + order_no + ", subject_name=" + subject_name + ", order_amt="
                + order_amt + ", order_ccy=" + order_ccy + ", order_time=" + order_time + ", order_content=" + order_content + ", notify_url=" + notify_url 
                + ", return_url=" + return_url + ", user_id=" + user_id + ", sign_type=" + sign_type + ", signature=" + signature + "]";
    }
	
}
