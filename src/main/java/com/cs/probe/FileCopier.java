/*
 * Two static helpers: a null-or-empty test, in which whitespace counts as content, and a copy that
 * overwrites an existing target.
 */
package com.cs.probe;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** File helpers shared by the probes. */
public class FileCopier {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static void copyFile(String source, String target) throws IOException {
		Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
	}
}
