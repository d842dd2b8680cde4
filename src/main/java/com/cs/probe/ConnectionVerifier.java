package com.cs.probe;

import com.cs.core.probe.conf.ProbeConfig;

import org.apache.click.Context;

/** Tests the connection of a saved probe, from its configuration; message gets the reason it failed. */
public interface ConnectionVerifier {
	boolean test(ProbeConfig config, StringBuilder message, Context context);
}
