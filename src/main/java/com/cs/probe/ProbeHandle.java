package com.cs.probe;

/** What the host gets back from a probe's createProbeTask: the task it starts and waits for. */
public interface ProbeHandle {

	void start();

	void join() throws InterruptedException;
}
