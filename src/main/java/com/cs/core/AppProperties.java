/*
 * Reads conf/app.properties lazily on the first get, under the class lock, and answers keys from
 * it. getBoolean adds a default and trims the value.
 */
package com.cs.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The collector's application settings, read once from conf/app.properties. */
public class AppProperties {

	private static final String FILE = "conf/app.properties";
	private static Properties settings;

	public static synchronized String get(String key) {
		// A failed read leaves settings empty but non-null, so the file is never retried and every
		// key then yields null.
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = new FileInputStream(FILE)) {
				settings.load(in);
			} catch (IOException exception) {
				System.err.println("Unable to read " + FILE + ": " + exception);
			}
		}
		return settings.getProperty(key);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key);
		// Parsing is lenient: only "true" in any case gives true, while "yes" or "1" give false
		// rather than the default.
		return (value == null) ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
