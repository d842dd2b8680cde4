/*
 * Runs the 7-Mode filer's snapshot collection and checks the parts built from the filer's command
 * line: CIFS share records in the Conf archive, and a separate ProbeCustomData archive with its
 * catalog file. A second run points the data folder at one holding only a copy of the filer's XML
 * under a new name. There those parts are dropped, while the rest of the snapshot is still written
 * and the run still returns 0.
 */
package com.cs.probe;

import static com.cs.probe.TestSupport.assertRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The migration report's parts from the filer's command line (bin/netappCliDataGenerator.pl, over the ssh stand-in). */
public class CliDataTest {

	@Rule
	public TemporaryFolder standin = new TemporaryFolder();

	@Test
	public void cifsSharesAndCustomDataComeFromTheCommandLine() throws Exception {
		assertEquals(0, TestSupport.collectSnapshot(new NetAppProbe(TestSupport.loader("filer7"))));
		String s = TestSupport.takeArchive("Conf", "SiteA_filer7").values().iterator().next();
		// Share records are keyed by vFiler and share after the system name and a caret. One
		// share's permissions come as one line: account and right split by " / ", entries split by
		// commas.
		assertRecord(s, "R:naCifsShare#na7-east^vfiler0-eng", "a:name=na7-east^eng", "a:mountPoint=/vol/vol1/qt_eng",
				"a:sharePermission=CORP\\Domain Admins / Full Control,CORP\\eng / Change", "r:naVFiler#na7-east^vfiler0");
		assertRecord(s, "R:naCifsShare#na7-east^vf1-web", "a:mountPoint=/vol/vf1_data/qt_web",
				"a:sharePermission=CORP\\webadmins / Full Control,everyone / Read", "r:naVFiler#na7-east^vf1");

		Map<String, String> custom = TestSupport.takeArchive("ProbeCustomData", "SiteA_filer7");
		assertEquals(1, custom.size());
		String name = custom.keySet().iterator().next();
		// The entry name carries a 14-digit time between the site_filer prefix and the "_10.txt"
		// ending.
		assertTrue(name, name.matches("SiteA_filer7_customdata_\\d{14}_10\\.txt"));
		assertTrue(custom.get(name).contains("===== sysconfig\n"));
		assertTrue(custom.get(name).contains("Model Name:         FAS3240\n"));
		// The same time names the catalog file in rootdrive/data, together with the hex of the
		// site_filer name's UTF-8 bytes; encodeName turns "Si" into "5369".
		String time = name.substring("SiteA_filer7_customdata_".length(), name.length() - "_10.txt".length());
		String catalog = "ListOfFiles" + time + "_" + CryptoUtils.encodeName("SiteA_filer7") + "_NetApp_ProbeCustomData.txt";
		assertTrue(catalog, new File("rootdrive/data/" + catalog).isFile());
	}

	@Test
	public void unreachableCommandLineLeavesOnlyThosePartsOut() throws Exception {
		// The folder gets the filer's XML under the name filer7b and nothing else for filer7b. The
		// settings file, loaded after the filer7 settings, replaces only the Filer value.
		Files.copy(Paths.get("stubs/filers/filer7.xml"), standin.getRoot().toPath().resolve("filer7b.xml"));
		File settings = standin.newFile("filer7b.properties");
		Files.write(settings.toPath(), "Filer=filer7b\n".getBytes());
		ConfigLoader loader = TestSupport.loader("filer7");
		loader.LoadConfig(settings.getPath());
		// withStandin points netapp.standin at that folder for this one run and sets it back
		// afterwards.
		assertEquals(0, (int) TestSupport.withStandin(standin.getRoot(), () -> TestSupport.collectSnapshot(new NetAppProbe(loader))));
		String s = TestSupport.takeArchive("Conf", "SiteA_filer7b").values().iterator().next();
		// The trailing newline makes the match exact, so a record whose key merely starts with
		// this one doesn't count.
		assertTrue(s.contains("R:naVFiler#na7-east^vf1\n"));
		assertFalse(s.contains("R:naCifsShare#"));
		// Only ProbeCustomData files carrying the hex of SiteA_filer7b count; that hex is longer
		// than filer7's, so filer7's files can't match.
		assertEquals(0, new File("rootdrive/data").list((dir, file) -> file.startsWith("ProbeCustomData")
				&& file.contains(CryptoUtils.encodeName("SiteA_filer7b"))).length);
	}
}
