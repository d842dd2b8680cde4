/*
 * Starts the probe threads for real and checks that they connect and read the storage system's
 * name. They then halt at the licensed run-time check, which ProbeController answers false. A
 * third test runs ProbeRunner.main with settings it can't load and watches the error log for the
 * retry.
 */
package com.cs.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cs.core.probe.conf.ProbeConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Test;

public class ProbeRunTest {

	/**
	 * Runs the configuration probe, then the performance collector that is given the probe, for
	 * one filer. Each must store the run-time-over status under Status in its own ProbeConfig's
	 * properties, and must have read the storage name before stopping.
	 */
	private static void runToRuntimeCheck(String filer, String storageName) throws Exception {
		ProbeConfig probeConfig = new ProbeConfig("NetApp", new Properties());
		NetAppProbe probe = new NetAppProbe(TestSupport.loader(filer), probeConfig);
		probe.start();
		// Joining with a limit keeps a hung probe from hanging the test; the asserts that follow
		// then fail instead.
		probe.join(20000);
		assertEquals("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", probeConfig.getProps().getProperty("Status"));
		assertEquals(storageName, TestSupport.field(probe, "storageName"));
		String[] snapshots = new File("rootdrive/SiteA/NetApp_" + filer + "/Configuration").list();
		// Stopping at the check means no snapshot reaches the filer's Configuration folder.
		assertEquals(0, snapshots.length);

		ProbeConfig perfConfig = new ProbeConfig("NetApp", new Properties());
		NetAppPerfCollector perf = new NetAppPerfCollector(TestSupport.loader(filer), perfConfig, probe);
		perf.start();
		perf.join(20000);
		assertFalse(perf.isAlive());
		assertEquals("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", perfConfig.getProps().getProperty("Status"));
		assertEquals(storageName, TestSupport.field(perf, "clusterName"));
	}

	@Test
	public void sevenModeProbesConnectAndStopAtTheRuntimeCheck() throws Exception {
		runToRuntimeCheck("filer7", "na7-east");
	}

	@Test
	public void cmodeProbesConnectAndStopAtTheRuntimeCheck() throws Exception {
		runToRuntimeCheck("cluster1", "cdot-cluster1");
	}

	@Test
	public void unreadableSettingsAreRetriedAfterAPause() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// main runs in its own daemon thread, so a retry loop that never ends can't keep the JVM
		// alive.
		Thread runner = new Thread(() -> ProbeRunner.main(new String[] { "conf/common.properties", "conf/nofiler.properties" }));
		runner.setDaemon(true);
		System.setErr(new PrintStream(log, true));
		try {
			runner.start();
			Thread.sleep(1000);
		} finally {
			runner.interrupt();
			runner.join(5000);
			System.setErr(err);
		}
		assertFalse(runner.isAlive());
		// Splitting on the message gives two pieces when it was logged once with text after it. So
		// within the second only one attempt ran, the pause before retrying is longer than that,
		// and the interrupt ended the wait.
		assertEquals(2, log.toString().split("Unable to load configuration \\[conf/nofiler.properties\\]").length);
	}
}
