package com.cs.probe;

/** How serious a log line is. */
public enum LogLevel {
	INFO, WARNING, ERROR
}
