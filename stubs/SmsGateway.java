// Stand-in SMS gateway, not the Aliyun or QCloud service: the real gateways can't be reached here.
// It serves Aliyun's SendSms (GET, signature version 1.0) and QCloud's SMS v5 single send (POST
// of JSON) on 127.0.0.1, checks the key, the signature and the 11-digit mobile number, "delivers"
// an accepted message by printing one line, and answers as the provider does. JDK only:
//   java stubs/SmsGateway.java <port> <key> <secret>     (port 0 takes a free port)
// Its first line says the port it listens on.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SmsGateway {

	private static String key;
	private static String secret;

	public static void main(String[] args) throws IOException {
		key = args[1];
		secret = args[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		// Every path and every method reaches handle, which tells the two providers apart only by
		// method. The real Aliyun and QCloud services each answer at their own host and path.
		server.createContext("/", SmsGateway::handle);
		server.start();
		System.out.println("SMS gateway listening on port " + server.getAddress().getPort());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		TreeMap<String, String> query = new TreeMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		String[] answer;
		try {
			answer = "POST".equals(exchange.getRequestMethod())
					? qcloud(query, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					: aliyun(query);
		} catch (Exception e) {
			answer = new String[] { "500", "{\"message\":\"" + e + "\"}" };
		}
		byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String percentEncode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8)
				.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** Aliyun SendSms: answers [HTTP status, JSON]. */
	private static String[] aliyun(TreeMap<String, String> query) throws Exception {
		String signature = query.remove("Signature");
		StringBuilder canonical = new StringBuilder();
		for (Map.Entry<String, String> entry : query.entrySet()) {
			canonical.append(canonical.length() > 0 ? "&" : "");
			canonical.append(percentEncode(entry.getKey())).append('=').append(percentEncode(entry.getValue()));
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String expected = Base64.getEncoder().encodeToString(
				mac.doFinal(("GET&%2F&" + percentEncode(canonical.toString())).getBytes(StandardCharsets.UTF_8)));
		String requestId = "\"RequestId\":\"" + UUID.randomUUID() + "\"";
		// An unknown AccessKeyId gets the same SignatureDoesNotMatch answer as a bad signature
		// here, while Aliyun answers it with InvalidAccessKeyId.NotFound. Timestamp and
		// SignatureNonce go unchecked, though Aliyun rejects a stale timestamp or a reused nonce.
		if (!key.equals(query.get("AccessKeyId")) || !expected.equals(signature)) {
			return new String[] { "400", "{" + requestId + ",\"Code\":\"SignatureDoesNotMatch\","
					+ "\"Message\":\"Specified signature is not matched with our calculation.\"}" };
		}
		String mobile = query.getOrDefault("PhoneNumbers", "");
		if (!mobile.matches("\\d{11}")) {
			return new String[] { "200", "{" + requestId + ",\"Code\":\"isv.MOBILE_NUMBER_ILLEGAL\","
					+ "\"Message\":\"invalid mobile number\"}" };
		}
		deliver(mobile, query.get("SignName"), query.get("TemplateCode"), query.get("TemplateParam"));
		return new String[] { "200", "{" + requestId + ",\"Code\":\"OK\",\"Message\":\"OK\","
				+ "\"BizId\":\"" + System.nanoTime() + "\"}" };
	}

	/** QCloud SMS v5 single send: answers [HTTP status, JSON]. */
	private static String[] qcloud(TreeMap<String, String> query, String body) throws Exception {
		String mobile = field(body, "mobile");
		String sig = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(
				("appkey=" + secret + "&random=" + query.get("random") + "&time=" + field(body, "time")
						+ "&mobile=" + mobile).getBytes(StandardCharsets.UTF_8)));
		String result;
		if (!key.equals(query.get("sdkappid")) || !sig.equals(field(body, "sig"))) {
			result = "\"result\":1001,\"errmsg\":\"sig verification failed\"";
		} else if (mobile == null || !mobile.matches("\\d{11}")) {
			result = "\"result\":1016,\"errmsg\":\"mobile format error\"";
		} else {
			Matcher params = Pattern.compile("\"params\"\\s*:\\s*(\\[[^\\]]*\\])").matcher(body);
			deliver(mobile, field(body, "sign"), field(body, "tpl_id"), params.find() ? params.group(1) : "[]");
			result = "\"result\":0,\"errmsg\":\"OK\",\"sid\":\"" + UUID.randomUUID() + "\",\"fee\":1";
		}
		return new String[] { "200", "{" + result + ",\"ext\":\"\"}" };
	}

	/** The value of a string or number field of the JSON body. */
	private static String field(String body, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|(-?\\d+))").matcher(body);
		return !matcher.find() ? null : matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
	}

	private static void deliver(String mobile, String sign, String template, String paras) {
		System.out.println("delivered to " + mobile + " sign " + sign + " template " + template + " paras " + paras);
	}

}
