/*
 * Holds one SMS to send: mobile number, signature name, template code and named template
 * parameters. The fields are set through chained setters after create() and read by the senders.
 * Nothing is checked here, and any field that is never set stays null.
 */
package cn.hg.jboot.commons.sms;

import java.util.LinkedHashMap;

/**
 * 短信
 */
public class SmsMessage {

	public static SmsMessage create() {
		return new SmsMessage();
	}

	private String mobile = null;
	private String signName = null;
	private String templateCode = null;
	/**
	 * Order matters because QCloud sends only the values in this order, while Aliyun sends the
	 * whole map as JSON. Putting a name again replaces its value but keeps its first position.
	 */
	private LinkedHashMap<String, String> paras = new LinkedHashMap<>();

	/**
	 * 接收短信的手机号
	 * @param mobile
	 * @return
	 */
	public SmsMessage mobile(String mobile) {
		this.mobile = mobile;
		return this;
	}

	/**
	 * 添加模板参数，按添加顺序保存
	 * @param name  参数名
	 * @param value  参数值
	 * @return
	 */
	public SmsMessage para(String name, String value) {
		this.paras.put(name, value);
		return this;
	}

	/**
	 * 短信签名
	 * @param signName
	 * @return
	 */
	public SmsMessage signName(String signName) {
		this.signName = signName;
		return this;
	}

	/**
	 * 短信模板编号
	 * @param templateCode
	 * @return
	 */
	public SmsMessage templateCode(String templateCode) {
		this.templateCode = templateCode;
		return this;
	}

	public String getMobile() {
		return this.mobile;
	}

	public LinkedHashMap<String, String> getParas() {
		return this.paras;
	}

	public String getSignName() {
		return this.signName;
	}

	public String getTemplateCode() {
		return this.templateCode;
	}

}
