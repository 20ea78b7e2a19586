/*
 * Tests SmsSenderFactory and both senders against the local SmsGateway program, which is started
 * once as a child JVM and read through its standard output. Before each test the boot config is
 * reset to enabled, key, secret and the gateway URL. Each test then picks a type and sends a fixed
 * message. Every delivered message shows up as one gateway output line, and the tests read these
 * lines in order, so an unexpected delivery would shift the later checks.
 */
package cn.hg.jboot.commons.sms;

import static org.junit.Assert.*;

import cn.hg.jboot.core.exception.BaseServiceException;

import io.jboot.app.config.JbootConfigManager;
import io.jboot.core.spi.JbootSpi;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SmsSenderFactoryTest {

	/**
	 * Registered under the SPI name testSms so the factory can load it through jbsa.sms.type.
	 */
	@JbootSpi("testSms")
	public static class TestSmsSender extends NonSmsSender {
	}

	private static Process gateway;
	private static BufferedReader gatewayOutput;
	private static String gatewayUrl;

	/** Starts the stand-in gateway of stubs/ on a free port, with key "key" and secret "secret". */
	@BeforeClass
	public static void start() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs the gateway source file directly with the java launcher. Port 0 lets the OS pick a
		// free port. The relative path needs the project root as the working directory.
		gateway = new ProcessBuilder(java, "stubs/SmsGateway.java", "0", "key", "secret").start();
		gatewayOutput = new BufferedReader(new InputStreamReader(gateway.getInputStream()));
		String line = gatewayOutput.readLine();
		gatewayUrl = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/";
	}

	@AfterClass
	public static void stop() {
		gateway.destroy();
	}

	@Before
	public void configure() {
		// These are reset before every test because some tests change enable, secret and url.
		JbootConfigManager.setBootArg("jbsa.sms.enable", "true");
		JbootConfigManager.setBootArg("jbsa.sms.key", "key");
		JbootConfigManager.setBootArg("jbsa.sms.secret", "secret");
		JbootConfigManager.setBootArg("jbsa.sms.url", gatewayUrl);
	}

	private static boolean send(String type, String mobile) throws BaseServiceException {
		JbootConfigManager.setBootArg("jbsa.sms.type", type);
		return SmsSenderFactory.createSender().send(SmsMessage.create().mobile(mobile).signName("Hg")
				.templateCode("1001").para("code", "1234").para("minutes", "5"));
	}

	@Test
	public void disabledSendsNothing() throws Exception {
		JbootConfigManager.setBootArg("jbsa.sms.enable", "false");
		assertTrue(SmsSenderFactory.createSender() instanceof NonSmsSender);
		assertFalse(send("aliyun", "13800138000"));
	}

	@Test
	public void aliyunDeliversAndReportsRefusal() throws Exception {
		// An empty type still selects Aliyun. The delivered line carries paras as a JSON object,
		// which is Aliyun's TemplateParam, not QCloud's array.
		assertTrue(send("", "13800138000"));
		assertEquals("delivered to 13800138000 sign Hg template 1001 paras {\"code\":\"1234\",\"minutes\":\"5\"}",
				gatewayOutput.readLine());
		// A seven-digit number is refused with Code isv.MOBILE_NUMBER_ILLEGAL and HTTP 200, so
		// send returns false and no line is printed.
		assertFalse(send("aliyun", "1380013"));
		// A wrong secret is answered with HTTP 400
		JbootConfigManager.setBootArg("jbsa.sms.secret", "wrong");
		assertThrows(BaseServiceException.class, () -> send("aliyun", "13800138000"));
	}

	@Test
	public void qcloudDeliversAndReportsRefusal() throws Exception {
		assertTrue(send("qcloud", "13800138000"));
		assertEquals("delivered to 13800138000 sign Hg template 1001 paras [\"1234\",\"5\"]", gatewayOutput.readLine());
		JbootConfigManager.setBootArg("jbsa.sms.secret", "wrong");
		// QCloud answers a bad sig with result 1001 and HTTP 200, so unlike Aliyun this gives
		// false, not an exception.
		assertFalse(send("qcloud", "13800138000"));
	}

	@Test
	public void unreachableGatewayThrows() {
		// Port 1 on loopback normally refuses connections, so the HTTP call fails and the sender
		// wraps the failure.
		JbootConfigManager.setBootArg("jbsa.sms.url", "http://127.0.0.1:1/");
		assertThrows(BaseServiceException.class, () -> send("qcloud", "13800138000"));
	}

	@Test
	public void namedSpiSenderIsLoaded() {
		JbootConfigManager.setBootArg("jbsa.sms.type", "testSms");
		assertTrue(SmsSenderFactory.createSender() instanceof TestSmsSender);
	}

}
