package cn.hg.jboot.commons.sms;

import cn.hg.jboot.core.exception.BaseServiceException;

/**
 * 短信发送工具
 */
public interface SmsSender {

	/**
	 * 发送短信
	 * @param sms
	 * @return
	 * @throws BaseServiceException
	 */
	public boolean send(SmsMessage sms) throws BaseServiceException;
}
