/*
 * Sends one SMS through Aliyun's SendSms API as a GET request signed with signature version 1.0.
 * send puts every request parameter into a name-sorted map and turns the map into a
 * percent-encoded query. It signs the string GET&%2F& plus the encoded query with HMAC-SHA1, keyed
 * by the configured secret followed by "&", and puts the Base64 signature in front of the query in
 * the URL. The message counts as sent only when the JSON answer's Code is OK. Any exception on the
 * way becomes a BaseServiceException.
 */
package cn.hg.jboot.commons.sms;

import cn.hg.jboot.core.exception.BaseServiceException;

import com.alibaba.fastjson.JSON;
import com.jfinal.kit.HttpKit;

import io.jboot.Jboot;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 阿里云短信发送（SendSms，签名版本1.0）
 */
public class AliyunSmsSender implements SmsSender {

	/**
	 * Formats the current instant in UTC with a literal Z, the form the signed Timestamp parameter
	 * expects.
	 */
	private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	/**
	 * URLEncoder writes form encoding, so the replaces turn it into RFC 3986 style. For example,
	 * "a b*~" gives "a%20b%2A~" instead of "a+b*%7E". Both the query and the signed string depend
	 * on this exact encoding.
	 */
	private static String percentEncode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8)
				.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	@Override
	public boolean send(SmsMessage sms) throws BaseServiceException {
		String secret = Jboot.configValue("jbsa.sms.secret");
		String url = Jboot.configValue("jbsa.sms.url", "https://dysmsapi.aliyuncs.com/");

		// Parameters sorted by name, as the signature requires
		TreeMap<String, String> paras = new TreeMap<>();
		paras.put("Action", "SendSms");
		paras.put("Version", "2017-05-25");
		paras.put("RegionId", "cn-hangzhou");
		paras.put("Format", "JSON");
		paras.put("AccessKeyId", Jboot.configValue("jbsa.sms.key"));
		paras.put("SignatureMethod", "HMAC-SHA1");
		paras.put("SignatureVersion", "1.0");
		paras.put("SignatureNonce", UUID.randomUUID().toString());
		paras.put("Timestamp", TIMESTAMP_FORMAT.format(Instant.now()));
		paras.put("PhoneNumbers", sms.getMobile());
		paras.put("SignName", sms.getSignName());
		paras.put("TemplateCode", sms.getTemplateCode());
		paras.put("TemplateParam", JSON.toJSONString(sms.getParas()));

		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : paras.entrySet()) {
			query.append(query.length() > 0 ? "&" : "");
			query.append(percentEncode(entry.getKey())).append('=').append(percentEncode(entry.getValue()));
		}

		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			// The already-encoded query is encoded a second time before signing, so each & and =
			// inside it becomes %26 and %3D.
			byte[] sign = mac.doFinal(("GET&%2F&" + percentEncode(query.toString())).getBytes(StandardCharsets.UTF_8));
			// Signature is placed first although it would sort elsewhere, and the query follows
			// exactly as it was signed.
			String answer = HttpKit.get(url + "?Signature=" + percentEncode(Base64.getEncoder().encodeToString(sign)) + "&" + query);
			// A refusal such as an illegal number comes back with a Code other than OK and gives
			// false. The tests expect an HTTP 400 answer to end in the exception instead.
			return "OK".equals(JSON.parseObject(answer).getString("Code"));
		} catch (Exception e) {
			throw new BaseServiceException("Aliyun SMS gateway failed: " + e.getMessage(), e);
		}
	}

}
