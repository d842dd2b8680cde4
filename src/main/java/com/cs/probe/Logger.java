/*
 * Every overload funnels into write, which prints one line to standard error: local timestamp,
 * level, category (empty when none is given), thread name in brackets, then the text.
 */
package com.cs.probe;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Writes the probe's log lines, formatted, to the console (standard error). */
public class Logger {

	public static void log(String format, Object... args) {
		write("INFO", "", format, args);
	}

	public static void log(LogCategory category, String format, Object... args) {
		write("INFO", category.name(), format, args);
	}

	public static void log(LogCategory category, LogLevel level, String format, Object... args) {
		write(level.name(), category.name(), format, args);
	}

	public static void debug(String message) {
		// debug passes no args, so its message is printed as is and never formatted.
		write("DEBUG", "", message);
	}

	public static void trace(Exception exception, String format, Object... args) {
		// Only the caller's args are formatted; the stack trace is appended afterwards, so a '%'
		// in it is printed literally.
		write("TRACE", "", String.format(format, args) + " " + ConfigLoader.getStackTrace(exception));
	}

	private static void write(String level, String category, String format, Object... args) {
		// With no args the format is printed unchanged, so a plain message containing '%' can't
		// throw.
		String text = (args.length == 0) ? format : String.format(format, args);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		System.err.println(time + " " + level + " " + category + " [" + Thread.currentThread().getName() + "] " + text);
	}
}
