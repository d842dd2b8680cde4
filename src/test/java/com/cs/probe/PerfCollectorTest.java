package com.cs.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Test;

public class PerfCollectorTest {

	/** One full cycle of NetAppPerfCollector.run() behind its run-time check: a first sample, then three. */
	@SuppressWarnings("unchecked")
	static Map<String, String> oneCycle(String filer) throws Exception {
		NetAppPerfCollector perf = new NetAppPerfCollector(TestSupport.loader(filer));
		TestSupport.call(perf, "loadConfig");
		TestSupport.call(perf, "detectClusterMode");
		TestSupport.call(perf, "setNetAppServerName");
		boolean clustered = (Boolean) TestSupport.field(perf, "clustered");
		Iterable<NetAppPerfCollector.ResourceConfig> resources = (Iterable<NetAppPerfCollector.ResourceConfig>) TestSupport.field(perf, "resourceConfigs");
		for (NetAppPerfCollector.ResourceConfig rc : resources) {
			// On a cluster, resources tagged "7mode" are skipped. On a 7-Mode filer, resources
			// tagged "cmode" are skipped. All other resources run on both.
			if (!rc.mode.equals(clustered ? "7mode" : "cmode")) {
				TestSupport.call(perf, "collectCounterMetadata", rc.resourceName);
			}
		}
		long timeStamp = System.currentTimeMillis();
		// Sample 0 only seeds the previous values. Samples 1 to 3 are processed, giving three data
		// points.
		for (int sample = 0; sample <= 3; sample++) {
			for (NetAppPerfCollector.ResourceConfig rc : resources) {
				if (!rc.mode.equals(clustered ? "7mode" : "cmode")) {
					TestSupport.call(perf, clustered ? "fetchClusterCounterValues" : "fetchCounterValues", rc.counters, rc.resourceName);
				}
			}
			if (sample > 0) {
				TestSupport.call(perf, "processCurrentCounters");
				// Takes the values 2, 3, 3 over samples 1 to 3.
				TestSupport.setField(perf, "sampleIndex", Math.min(sample + 1, 3));
			}
			TestSupport.call(perf, "savePreviousValues");
			((Map<?, ?>) TestSupport.field(perf, "currentValues")).clear();
		}
		TestSupport.call(perf, "dumpMetricsToFile", timeStamp);
		return TestSupport.takeArchive("Perf", "SiteA_" + filer);
	}

	/** The metric file <resource>/<counter>.txt of the cycle: its header, then the instance's line. */
	static void assertMetric(Map<String, String> archive, String file, String line) {
		for (Map.Entry<String, String> entry : archive.entrySet()) {
			if (entry.getKey().endsWith("/" + file)) {
				assertTrue(entry.getValue().startsWith("%meta\nprobe_id:SiteA_"));
				// Every metric file's header must state a 5-second interval and 3 samples.
				assertTrue(entry.getValue().contains("\ncollection_interval:5\nnumber_of_samples:3\n%meta\n"));
				assertTrue(file + " lacks " + line + ":\n" + entry.getValue(), entry.getValue().contains("\n" + line + "\n"));
				return;
			}
		}
		throw new AssertionError(file + " not in " + archive.keySet());
	}

	private static void assertNoMetric(Map<String, String> archive, String file) {
		for (String name : archive.keySet()) {
			assertFalse(name, name.endsWith("/" + file));
		}
	}

	@Test
	public void sevenModeCycleWritesDeltaRateAverageAndPercent() throws Exception {
		Map<String, String> archive = oneCycle("filer7");
		// Each line is the instance followed by its three sample values.
		assertMetric(archive, "naSystem/disk_data_read.txt", "naSystem#na7-east,500,1200,300");
		assertMetric(archive, "naSystem/total_ops.txt", "naSystem#na7-east,1000,1500,1000");
		assertMetric(archive, "naSystem/cpu_busy.txt", "naSystem#na7-east,30,60,30");
		// cpu_elapsed_time feeds cpu_busy but gets no file of its own.
		assertNoMetric(archive, "naSystem/cpu_elapsed_time.txt");
		assertMetric(archive, "naVolume/read_ops.txt", "naVolume#na7-east^vol1,240,360,240");
		assertMetric(archive, "naVolume/read_latency.txt", "naVolume#na7-east^vf1_data,10,30,10");
		assertMetric(archive, "naVolume/read_write_ratio.txt", "naVolume#na7-east^vol0,66,60,66");
		// vol_new first reports after the first processed sample, so its first value is empty.
		assertMetric(archive, "naVolume/read_ops.txt", "naVolume#na7-east^vol_new,,0,120");
		assertTrue(new File("rootdrive/data").list((dir, name) -> name.startsWith("ListOfFiles") && name.endsWith(
				CryptoUtils.encodeName("SiteA_filer7") + "_NetApp_Perf.txt")).length > 0);
		// The Performance folder must be empty after the dump.
		assertEquals(0, new File("rootdrive/SiteA/NetApp_filer7/Performance").list().length);
	}

	@Test
	public void cmodeCycleNamesInstancesByUuidOrName() throws Exception {
		Map<String, String> archive = oneCycle("cluster1");
		assertMetric(archive, "naVolume/read_ops.txt", "naVolume#cdot-cluster1^0c2e7b1a-9f4d-11e5-8a6e-00a0985c0303,120,180,120");
		assertMetric(archive, "naVolume/write_ops.txt", "naVolume#cdot-cluster1^0c2e7b1a-9f4d-11e5-8a6e-00a0985c0307,240,480,240");
		assertMetric(archive, "naVolume/read_write_ratio.txt", "naVolume#cdot-cluster1^0c2e7b1a-9f4d-11e5-8a6e-00a0985c0306,66,60,66");
		// Node instances are keyed by node UUID, and vservers by name.
		assertMetric(archive, "naNode/processor_busy.txt", "naNode#cdot-cluster1^1f7a2c4e-5b60-11e5-8b8e-00a0985c0102,10,20,40");
		assertNoMetric(archive, "naNode/processor_elapsed_time.txt");
		assertMetric(archive, "naVserver/cifs_ops.txt", "naVserver#cdot-cluster1^vs_nfs,200,400,300");
		assertMetric(archive, "naVserver/cifs_latency.txt", "naVserver#cdot-cluster1^vs_nfs,1,4,2");
		// Base counters such as cifs_latency_base get no file of their own.
		assertNoMetric(archive, "naVserver/cifs_latency_base.txt");
	}
}
