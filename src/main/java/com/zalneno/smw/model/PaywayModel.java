package com.zalneno.smw.model;

import com.zalneno.smw.utils.ResUtil;

public class PaywayModel {

	/**
	 * 
	 * @Title: 支付方式元素
	 * @Package com.zalneno.smw.model
	 */

	private String bank_no;// 支付渠道编号
	private String pay_channel;// 支付渠道代码
	private String remark;// 支付渠道描述
	private int imageUrl;
	/**
	 * Stays 0 until resolve matches a known channel.
	 */
	private int payType;// 1 = alipay, 2 = wechatpay

	public PaywayModel() {
		super();
	}

	/**
	 * payType is not set here; call resolve to fill it.
	 */
	public PaywayModel(int imageUrl, String bank_no, String pay_channel,
			String remark) {
		super();
		this.imageUrl = imageUrl;
		this.bank_no = bank_no;
		this.pay_channel = pay_channel;
		this.remark = remark;
	}

	/**
	 * pay_channel must be non-null. Only "alipay" and "wechatpay" set payType and imageUrl; any
	 * other value leaves both as they were. imageUrl receives the int that getDrawable returns for
	 * the named drawable.
	 */
	public void resolve() {
		if (pay_channel.equals("alipay")) {
			payType = 1;
			imageUrl = ResUtil.getResofR(null).getDrawable("icon_zhifubao");
		} else if (pay_channel.equals("wechatpay")) {
			payType = 2;
			imageUrl = ResUtil.getResofR(null).getDrawable("icon_weixin_zhifu");
		}
	}

	/**
	 * @return the payType
	 */
	public int getPayType() {
		return payType;
	}

	/**
	 * @return the imageUrl
	 */
	public int getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(int imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return the bank_no
	 */
	public String getBank_no() {
		return bank_no;
	}

	/**
	 * @param bank_no
	 *            the bank_no to set
	 */
	public void setBank_no(String bank_no) {
		this.bank_no = bank_no;
	}

	/**
	 * @return the pay_channel
	 */
	public String getPay_channel() {
		return pay_channel;
	}

	/**
	 * @param pay_channel
	 *            the pay_channel to set
	 */
	public void setPay_channel(String pay_channel) {
		this.pay_channel = pay_channel;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

}
