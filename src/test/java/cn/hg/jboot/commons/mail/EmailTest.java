/*
 * Tests Email. send returns whatever the given sender function returns, and false when that
 * function throws. toString gives JSON of the fields, with cc present even when it was never set.
 */
package cn.hg.jboot.commons.mail;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Test;

public class EmailTest {

	@Test
	public void sendGivesTheSendersAnswer() {
		Email email = Email.create().to("a@hg.cn").subject("Hi").content("Hello");
		assertTrue(email.send(mail -> "Hi".equals(mail.getSubject())));
		// A sender that throws must make send return false rather than pass the exception on.
		assertFalse(email.send(mail -> {
			throw new IllegalStateException("no server");
		}));
	}

	@Test
	public void toStringIsJsonOfFields() {
		JSONObject json = JSON.parseObject(Email.create().to("a@hg.cn", "b@hg.cn").subject("Hi").content("Hello").toString());
		assertEquals(Arrays.asList("a@hg.cn", "b@hg.cn"), json.getJSONArray("to"));
		assertEquals("Hi", json.get("subject"));
		assertEquals("Hello", json.get("content"));
		assertTrue(json.containsKey("cc"));
	}

}
