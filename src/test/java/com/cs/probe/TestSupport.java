package com.cs.probe;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;

/** Reaches the probes' own steps behind the run-time check (see design.md), and reads what they wrote. */
class TestSupport {

	/**
	 * The shared common file is loaded before the filer's own file, always in that order.
	 */
	static ConfigLoader loader(String filer) {
		ConfigLoader loader = new ConfigLoader();
		loader.LoadConfig("conf/common.properties");
		loader.LoadConfig("conf/" + filer + ".properties");
		return loader;
	}

	static Object field(Object target, String name) throws Exception {
		// getDeclaredField looks only at the target's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void setField(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		// Methods match by name and parameter count only. Among overloads with the same count, the
		// first one getDeclaredMethods lists wins, and that order is unspecified.
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				try {
					return method.invoke(target, args);
				} catch (InvocationTargetException exception) {
					// The cause is unwrapped so a test sees the probe's own exception rather than
					// InvocationTargetException.
					throw (Exception) exception.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** What call answers while the stand-in systems' data files are those in folder. */
	static <T> T withStandin(File folder, Callable<T> call) throws Exception {
		System.setProperty("netapp.standin", folder.getPath());
		try {
			return call.call();
		} finally {
			// This restores the fixed default, not the value set before. The property is JVM-wide
			// while the call runs.
			System.setProperty("netapp.standin", "stubs/filers");
		}
	}

	/** Asserts that the snapshot's record that starts with the header line (up to the next R: line) holds each line. */
	static void assertRecord(String snapshot, String header, String... lines) {
		// The appended newline makes the header match only where a line ends with it.
		int start = snapshot.indexOf(header + "\n");
		assertTrue("no record " + header, start >= 0);
		// The search starts at the header itself, so a header beginning with R: does not end its
		// own record.
		int end = snapshot.indexOf("\nR:", start);
		// Keeping the newline after the last line lets that line pass the whole-line test. A last
		// record runs to the end of the snapshot.
		String record = snapshot.substring(start, (end < 0) ? snapshot.length() : end + 1);
		for (String line : lines) {
			// This is a whole-line match, so a line "a: 1" does not pass for "a: 10".
			assertTrue(header + " lacks " + line + ":\n" + record, record.contains("\n" + line + "\n"));
		}
	}

	/** The steps of NetAppProbe.run() up to the snapshot (behind its run-time check): its return code. */
	static int collectSnapshot(NetAppProbe probe) throws Exception {
		call(probe, "initConfig");
		call(probe, "checkClustered");
		call(probe, "loadStorageName");
		// For example, conf, SiteA and filer7 give conf/SiteA_filer7_snapshot_<UTC time>_10.txt.
		setField(probe, "snapshotFileName", field(probe, "configFolder") + "/" + field(probe, "siteName") + "_"
				+ field(probe, "filerAddress") + "_snapshot_" + ConfigLoader.getTime(TimeZone.getTimeZone("UTC")) + "_10.txt");
		return (Integer) call(probe, "collectConfigData");
	}

	/**
	 * The newest <prefix>…_<site_filer encoded>_NetApp.zip.enc in <RootDrive>/data, decrypted and unzipped.
	 * It is taken away, so that a later archive of the same second can take its name.
	 */
	static Map<String, String> takeArchive(String prefix, String siteAndFiler) throws Exception {
		File newest = null;
		// listFiles gives null if rootdrive/data is missing, and then the loop throws
		// NullPointerException.
		for (File file : new File("rootdrive/data").listFiles()) {
			if (file.getName().startsWith(prefix) && file.getName().endsWith(CryptoUtils.encodeName(siteAndFiler) + "_NetApp.zip.enc")
					&& (newest == null || file.lastModified() >= newest.lastModified())) {
				newest = file;
			}
		}
		// If no archive matched, newest is still null and this throws NullPointerException.
		byte[] zip = CryptoUtils.cipher(Cipher.DECRYPT_MODE).doFinal(Files.readAllBytes(newest.toPath()));
		Files.delete(newest.toPath());
		// A TreeMap keeps entries sorted by name whatever the zip order. A repeated entry name
		// keeps its last content.
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}
}
