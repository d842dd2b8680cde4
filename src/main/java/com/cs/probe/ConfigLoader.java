/*
 * Holds one Properties object that successive LoadConfig calls fill, each file replacing
 * same-named keys from earlier ones, and serves values with a per-call default. Static helpers
 * alongside format times as yyyyMMddHHmmss strings, render a stack trace as text and zip a
 * folder's files.
 */
package com.cs.probe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A probe's settings, loaded from properties files, and the helpers the probes share. */
public class ConfigLoader {

	private static final String TIME_FORMAT = "yyyyMMddHHmmss";

	private final Properties settings = new Properties();

	/** Loads a properties file on top of what is loaded already; false when it can't be read. */
	public boolean LoadConfig(String path) {
		try (InputStream in = new FileInputStream(path)) {
			// A file that fails partway may still leave the keys read before the error in
			// settings.
			settings.load(in);
			return true;
		} catch (IOException exception) {
			Logger.log(LogCategory.PROBE, LogLevel.ERROR, "Unable to load configuration [%s]: %s", path, exception);
			return false;
		}
	}

	/**
	 * The default applies only to an absent key, not to one present with a blank value.
	 */
	public String getPerfConfigVal(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue);
	}

	public static String getTime(TimeZone zone) {
		return formatTime(new Date(), zone);
	}

	/**
	 * For example, 0 becomes "19700101000000".
	 */
	public static String convertTimeToUTC(long millis) {
		return formatTime(new Date(millis), TimeZone.getTimeZone("UTC"));
	}

	private static String formatTime(Date time, TimeZone zone) {
		// A new SimpleDateFormat per call, because that class is not thread-safe and these static
		// helpers can be called from several threads.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		format.setTimeZone(zone);
		return format.format(time);
	}

	public static String getStackTrace(Exception exception) {
		StringWriter writer = new StringWriter();
		exception.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/** Zips the content of folder into zipPath; with recursive, its subfolders (and their paths) too. */
	public static void zipDirectory(String zipPath, String folder, boolean recursive) throws IOException {
		// The stream closes even when copying fails, leaving a partial zip at zipPath.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
			addToZip(zip, new File(folder), "", recursive);
		}
	}

	private static void addToZip(ZipOutputStream zip, File folder, String prefix, boolean recursive) throws IOException {
		File[] files = folder.listFiles();
		// listFiles returns null for a non-folder or an I/O error, and that case is turned into an
		// exception.
		if (files == null) {
			throw new IOException("Not a folder: " + folder);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					// The prefix carries the path: file b.txt in subfolder a becomes entry
					// "a/b.txt".
					addToZip(zip, file, prefix + file.getName() + "/", true);
				}
				// No entries are written for folders themselves, so empty folders never appear in
				// the zip.
				continue;
			}
			zip.putNextEntry(new ZipEntry(prefix + file.getName()));
			Files.copy(file.toPath(), zip);
			zip.closeEntry();
		}
	}
}
