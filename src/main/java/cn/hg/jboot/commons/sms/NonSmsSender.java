/*
 * Used when SMS sending is disabled; send delivers nothing and returns false.
 */
package cn.hg.jboot.commons.sms;

import cn.hg.jboot.core.exception.BaseServiceException;

/**
 * 不发送短信
 */
public class NonSmsSender implements SmsSender {

	@Override
	public boolean send(SmsMessage sms) throws BaseServiceException {
		return false;
	}

}
