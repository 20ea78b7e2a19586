package cn.hg.jboot.example;

import io.jboot.app.JbootApplication;

/**
 * The example app: its settings are src/test/resources/jboot.properties.
 */
public class ExampleApp {

	/**
	 * Settings are read from jboot.properties; args are passed on to Jboot.
	 */
	public static void main(String[] args) {
		JbootApplication.run(args);
	}

}
