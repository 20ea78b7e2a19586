/*
 * Sends one SMS to nation code 86 through QCloud's v5 single-send API as a JSON POST. The sig is
 * the SHA-256 of appkey, random, time and mobile. random travels in the URL and time in the body,
 * so the gateway can recompute the sig. A result of 0 means sent and any other result gives false.
 * Exceptions become BaseServiceException.
 */
package cn.hg.jboot.commons.sms;

import cn.hg.jboot.core.exception.BaseServiceException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.kit.HashKit;
import com.jfinal.kit.HttpKit;
import com.jfinal.kit.Kv;

import io.jboot.Jboot;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 腾讯云短信发送（短信API v5，指定模板单发）
 */
public class QCloudSmsSender implements SmsSender {

	@Override
	public boolean send(SmsMessage sms) throws BaseServiceException {
		String url = Jboot.configValue("jbsa.sms.url", "https://yun.tim.qq.com/v5/tlssmssvr/sendsms");
		// random lies in 0..999999999, and time is in whole seconds; the values signed must be the
		// same values sent.
		long random = ThreadLocalRandom.current().nextLong(1000000000L);
		long time = System.currentTimeMillis() / 1000;
		String sig = HashKit.sha256("appkey=" + Jboot.configValue("jbsa.sms.secret") + "&random=" + random
				+ "&time=" + time + "&mobile=" + sms.getMobile());

		Kv body = Kv.by("tel", Kv.by("nationcode", "86").set("mobile", sms.getMobile()))
				.set("sign", sms.getSignName())
				.set("tpl_id", sms.getTemplateCode())
				.set("params", sms.getParas().values())
				.set("sig", sig)
				.set("time", time)
				.set("extend", "")
				.set("ext", "");
		try {
			String answer = HttpKit.post(url + "?sdkappid=" + Jboot.configValue("jbsa.sms.key") + "&random=" + random,
					JSON.toJSONString(body));
			JSONObject result = JSON.parseObject(answer);
			return Integer.valueOf(0).equals(result.getInteger("result"));
		} catch (Exception e) {
			throw new BaseServiceException("QCloud SMS gateway failed: " + e.getMessage(), e);
		}
	}

}
