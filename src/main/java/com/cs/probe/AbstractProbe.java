package com.cs.probe;

import com.cs.core.probe.conf.ProbeConfig;

import java.util.Date;
import java.util.Properties;

/** A probe thread: reports its status and run times, logged and kept in its ProbeConfig's properties. */
public abstract class AbstractProbe extends Thread {

	private volatile boolean started = false;

	protected void reportStatus(String status, boolean error, ProbeConfig probeConfig) {
		started = true;
		Logger.log(LogCategory.PROBE, error ? LogLevel.ERROR : LogLevel.INFO, "Status: %s", status);
		keep(probeConfig, "Status", status);
	}

	protected void recordCollectionTime(Date time, ProbeConfig probeConfig) {
		Logger.log(LogCategory.PROBE, "Last collection: %s", time);
		keep(probeConfig, "LastRunTime", String.valueOf(time.getTime()));
	}

	protected void scheduleNextCollection(Date from, int intervalInSecs, ProbeConfig probeConfig) {
		Date next = new Date(from.getTime() + intervalInSecs * 1000L);
		Logger.log(LogCategory.PROBE, "Next collection: %s", next);
		keep(probeConfig, "NextRunTime", String.valueOf(next.getTime()));
	}

	/** The second of the minute (0-59) at which this probe samples, the same for the same probe. */
	protected int getTimeOffset(String probeType, String deviceIp) {
		return Math.floorMod((probeType + deviceIp).hashCode(), 60);
	}

	/** True once the probe's run() has begun (it reported its first status). */
	public boolean isStarted() {
		return started;
	}

	private void keep(ProbeConfig probeConfig, String key, String value) {
		Properties props = (probeConfig == null) ? null : probeConfig.getProps();
		if (props != null) {
			props.setProperty(key, value);
		}
	}
}
