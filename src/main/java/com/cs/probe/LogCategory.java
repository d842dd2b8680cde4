package com.cs.probe;

/** The part of the collector that a log line comes from. */
public enum LogCategory {
	PROBE
}
