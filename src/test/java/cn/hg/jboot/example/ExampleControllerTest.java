/*
 * Tests BaseController's replies, body reading, uploads and logout through ExampleController,
 * using MockMvc in a started Jboot app. A success reply is JSON with success true, code 200,
 * message successed and the data. A failure reply has success false, code 500 and the message.
 * Request start listeners change the mock request before the controller sees it. The session field
 * keeps the session so its attributes can be checked after the call.
 */
package cn.hg.jboot.example;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import io.jboot.test.MockMvc;
import io.jboot.test.junit4.JbootRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * BaseController's jobs, through the example's controller in a started Jboot app.
 */
@RunWith(JbootRunner.class)
public class ExampleControllerTest {

	private final MockMvc mvc = new MockMvc();
	private HttpSession session;

	@Test
	public void successAndFailureReplies() {
		// A POST with a JSON body: data echoes the body and post is true.
		JSONObject reply = mvc.post("/example", "{\"a\":1}").getContentAsJSONObject();
		assertEquals(true, reply.get("success"));
		assertEquals(200, reply.get("code"));
		assertEquals("successed", reply.get("message"));
		assertEquals("{\"a\":1}", reply.getJSONObject("data").get("body"));
		assertEquals(true, reply.getJSONObject("data").get("post"));

		// A GET without a body takes the blank-body branch.
		reply = mvc.get("/example").getContentAsJSONObject();
		assertEquals(false, reply.get("success"));
		assertEquals(500, reply.get("code"));
		assertEquals("The request body is empty", reply.get("message"));
	}

	@Test
	public void getWithBodyIsNotPost() {
		// The body is kept but the method is switched to GET, so post must be false.
		mvc.setRequestStartListener(request -> request.setMethod("GET"));
		assertEquals(false, mvc.post("/example", "x").getContentAsJSONObject().getJSONObject("data").get("post"));
	}

	@Test
	public void uploadedFilesByParameterName() throws Exception {
		Map<String, Object> files = new HashMap<>();
		// avatar holds 3 bytes and resume 6, which are the sizes expected back.
		files.put("avatar", Files.writeString(File.createTempFile("avatar", ".txt").toPath(), "abc").toFile());
		files.put("resume", Files.writeString(File.createTempFile("resume", ".txt").toPath(), "abcdef").toFile());
		JSONObject data = mvc.upload("/example/upload", files, null, null).getContentAsJSONObject().getJSONObject("data");
		// The reply carries the original name of the uploaded file.
		assertEquals(((File) files.get("avatar")).getName(), data.getJSONObject("avatar").get("fileName"));
		assertEquals(3, data.getJSONObject("avatar").get("size"));
		assertEquals(6, data.getJSONObject("resume").get("size"));
	}

	@Test
	public void logoutClearsSession() {
		mvc.setRequestStartListener(request -> {
			// The request's session is kept in the field so the test can inspect it after logout.
			session = request.getSession();
			session.setAttribute("user", "li");
			session.setAttribute("role", "admin");
		});
		Set<Cookie> cookies = Collections.singleton(new Cookie("jsessionId", "s1"));
		assertEquals(true, mvc.get("/example/logout", null, cookies).getContentAsJSONObject().get("success"));
		// Both attributes set before the call must be gone afterwards.
		assertFalse(session.getAttributeNames().hasMoreElements());
	}

}
