/*
 * Lets configuration probes report status, last run and next run under their own names, each call
 * passing straight to AbstractProbe, which logs the value and stores it in the ProbeConfig's
 * properties. Thread already supplies the start and join that ProbeHandle asks for.
 */
package com.cs.probe;

import com.cs.core.probe.conf.ProbeConfig;

import java.util.Date;

/** The parent of a configuration probe: AbstractProbe's status and schedule calls under its own names. */
public abstract class ProbeBase extends AbstractProbe implements ProbeHandle {

	protected volatile boolean shutdownRequested = false;
	protected volatile boolean completed = false;

	protected void updateStatus(String status, boolean error, ProbeConfig probeConfig) {
		reportStatus(status, error, probeConfig);
	}

	protected void setLastRunTime(Date time, ProbeConfig probeConfig) {
		recordCollectionTime(time, probeConfig);
	}

	protected void setNextRunTime(Date from, int intervalInSecs, ProbeConfig probeConfig) {
		scheduleNextCollection(from, intervalInSecs, probeConfig);
	}

	/**
	 * getName is the thread's name, so the log line tells which probe made its first snapshot.
	 */
	protected void onFirstSnapshotCreated() {
		Logger.log(LogCategory.PROBE, "First snapshot created by %s.", getName());
	}
}
