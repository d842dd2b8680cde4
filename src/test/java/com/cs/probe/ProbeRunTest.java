package com.cs.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cs.core.probe.conf.ProbeConfig;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class ProbeRunTest {

	private static void runToRuntimeCheck(String filer, String storageName) throws Exception {
		ProbeConfig probeConfig = new ProbeConfig("NetApp", new Properties());
		NetAppProbe probe = new NetAppProbe(TestSupport.loader(filer), probeConfig);
		probe.start();
		probe.join(20000);
		assertEquals("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", probeConfig.getProps().getProperty("Status"));
		assertEquals(storageName, TestSupport.field(probe, "storageName"));
		String[] snapshots = new File("rootdrive/SiteA/NetApp_" + filer + "/Configuration").list();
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
}
