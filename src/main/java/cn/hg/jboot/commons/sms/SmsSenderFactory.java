/*
 * Chooses an SmsSender from the jbsa.sms configuration keys on each call.
 */
package cn.hg.jboot.commons.sms;

import cn.hutool.core.util.BooleanUtil;

import com.jfinal.kit.StrKit;

import io.jboot.Jboot;
import io.jboot.core.spi.JbootSpiLoader;

/**
 * 短信发送工具产生工厂
 */
public class SmsSenderFactory {

	/**
	 * 生成短信发送器对象
	 * @return
	 */
	public static SmsSender createSender() {
		// A missing or unrecognised value counts as false, so SMS stays off unless enabled.
		boolean smsEnable = BooleanUtil.toBoolean(Jboot.configValue("jbsa.sms.enable"));
		if(!smsEnable) {
			return new NonSmsSender();
		}
		
		String type = Jboot.configValue("jbsa.sms.type");
		// A blank type falls back to the Aliyun sender, same as "aliyun".
		if(StrKit.isBlank(type)) {
			return new AliyunSmsSender();
		}
		switch (type) {
			case "aliyun":
				return new AliyunSmsSender(); 
			case "qcloud":
				return new QCloudSmsSender();
			default:
				// Any other type name is looked up as an SmsSender extension registered under that
				// name.
				return JbootSpiLoader.load(SmsSender.class, type);
		}
	}
	
}
