/*
 * STAND-IN for the collector appliance's probe controller, which is not part of this project.
 * It holds the probes the appliance has configured (the wizard's duplicate check reads them)
 * and answers the licensed run-time check. The run-time lives in the appliance's licence, which
 * can't be had here, so the check always answers that the run-time is over.
 */
package com.cs.probe;

import com.cs.core.probe.conf.ProbeConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProbeController {

	private static final ProbeController INSTANCE = new ProbeController();

	private final List<ProbeConfig> probes = new CopyOnWriteArrayList<ProbeConfig>();

	public static ProbeController getInstance() {
		return INSTANCE;
	}

	/** The probes the appliance has configured. */
	public List<ProbeConfig> getProbes() {
		return probes;
	}

	/** Whether the probe is within its licensed run-time: never, without the appliance's licence. */
	public boolean isWithinRunTime(ProbeConfig probeConfig) {
		return false;
	}
}
