package com.cs.probe;

/** What the host gets back from a probe's createProbeTask: the task it runs and stops. */
public interface ProbeHandle {
}
