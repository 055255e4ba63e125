package com.alrobex.platform.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app in Robolectric, which plays the device: see DeviceSession.
 *
 *   mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
 *   java -Djava.library.path=target/native -Dserver=http://127.0.0.1:8080 \
 *     -cp target/test-classes:target/classes:$(cat target/test.classpath) com.alrobex.platform.run.Device
 */
public class Device {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(DeviceSession.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
