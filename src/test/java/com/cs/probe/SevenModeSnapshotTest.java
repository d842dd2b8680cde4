/*
 * Runs the 7-Mode snapshot collection against the filer7 settings and checks the Conf archive
 * record by record. Keys, after the system name and a caret, join volume, qtree, snapshot, quota,
 * vFiler and path names, and relation lines tie each record to the system, aggregate, volume,
 * qtree or vFiler above it. Two more runs point netapp.standin at a temporary folder. One takes
 * the cli-* capability from the role, which drops the vFiler, export, share, SnapMirror, SnapVault
 * and initiator records. The other gives no filer data at all, and collection fails.
 */
package com.cs.probe;

import static com.cs.probe.TestSupport.assertRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SevenModeSnapshotTest {

	@Rule
	public TemporaryFolder standin = new TemporaryFolder();

	/**
	 * Asserts the Conf archive holds exactly one file, the snapshot, and returns its text;
	 * takeArchive deletes the archive once read.
	 */
	private static String snapshotOf(String siteAndFiler) throws Exception {
		Map<String, String> archive = TestSupport.takeArchive("Conf", siteAndFiler);
		assertEquals(1, archive.size());
		return archive.values().iterator().next();
	}

	@Test
	public void snapshotHoldsEveryKindOfRecord() throws Exception {
		NetAppProbe probe = new NetAppProbe(TestSupport.loader("filer7"));
		assertEquals(0, TestSupport.collectSnapshot(probe));
		String s = snapshotOf("SiteA_filer7");

		assertRecord(s, "R:naSystem#na7-east", "a:model=FAS3240", "a:mode=7-Mode", "a:version=8.1.2", "a:snapMirrorRelationships=2");
		assertRecord(s, "R:naAggregate#na7-east^aggr1", "a:sizeTotal=8796093022208", "r:naSystem#na7-east");
		// A volume can carry two relation lines, to its aggregate and to its vFiler; options
		// appear as option.<name> attributes.
		assertRecord(s, "R:naVolume#na7-east^vf1_root", "a:isRootVolume=true", "a:option.nosnap=off",
				"r:naAggregate#na7-east^aggr1", "r:naVFiler#na7-east^vf1");
		assertRecord(s, "R:naVolume#na7-east^vol_old", "a:state=offline", "r:naVFiler#na7-east^vfiler0");
		// The offline volume still gets a record, but none of its snapshots do.
		assertFalse(s.contains("R:naSnapshot#na7-east^vol_old"));
		// Snapshot keys join volume and snapshot name with a dash.
		assertRecord(s, "R:naSnapshot#na7-east^vol1-nightly.0", "a:total=3221225472", "r:naVolume#na7-east^vol1");
		assertRecord(s, "R:naQtree#na7-east^vol1-qt_eng", "a:securityStyle=unix", "a:fileCount=12800",
				"a:diskUsed=52428800", "a:avgFileSize=4096", "r:naVolume#na7-east^vol1");
		assertRecord(s, "R:naTreeQuota#na7-east^vf1_data-qt_web", "a:diskLimit=16384000", "r:naQtree#na7-east^vf1_data-qt_web");
		// User quota keys run volume, qtree and user, and the quota links to its qtree.
		assertRecord(s, "R:naUserQuota#na7-east^vol1-qt_eng-jdoe", "a:filesUsed=1200", "r:naQtree#na7-east^vol1-qt_eng");
		// A group quota on the whole volume leaves the qtree part of the key empty, hence the
		// double dash, and links to the volume.
		assertRecord(s, "R:naGroupQuota#na7-east^vol1--eng", "a:fileLimit=100000", "r:naVolume#na7-east^vol1");
		// Several initiator groups go into one attribute line and one relation line, joined by
		// commas in the same order.
		assertRecord(s, "R:naLun#na7-east^/vol/lunvol/lun_exch", "a:initiatorType=windows,hyper_v",
				"a:initiatorGroups=ig_win,ig_hyperv", "r:naVolume#na7-east^lunvol",
				"r:naInitiatorGroup#na7-east^ig_win,naInitiatorGroup#na7-east^ig_hyperv");
		assertRecord(s, "R:naVFiler#na7-east^vf1", "a:ipAddress=10.20.0.15", "a:noOfFile=4096", "a:cifsServer=VF1-WEB",
				"a:cifsDomain=CORP", "r:naVolume#na7-east^vf1_data");
		assertRecord(s, "R:naVFiler#na7-east^vfiler0", "a:noOfFile=14800", "a:cifsServer=NA7-EAST");
		assertRecord(s, "R:naNfsExport#na7-east^vfiler0-/vol/vol1", "a:readWrite=buildhost,devhost", "a:readOnly=all-hosts");
		assertRecord(s, "R:naNfsExport#na7-east^vf1-/vol/vf1_data", "a:securityFlavor=krb5", "r:naVFiler#na7-east^vf1");
		assertRecord(s, "R:naSnapMirror#na7-east^vault1:lunvol_mirror", "a:status=transferring", "a:schedule=30 1 * 1-5",
				"r:naVolume#na7-east^lunvol");
		assertRecord(s, "R:naSnapVault#na7-east^/vol/vol1/qt_eng", "a:schedule=sv_hourly,sv_nightly", "a:retention=22,7");
		assertRecord(s, "R:naFcpInitiator#na7-east^21:00:00:24:ff:31:a0:11", "a:adapter=0d");
		assertRecord(s, "R:naIscsiInitiator#na7-east^iqn.1998-01.com.vmware:esx01-5a6b", "a:aliasName=esx01");
		assertRecord(s, "R:naInitiatorGroup#na7-east^ig_win", "a:osType=windows",
				"a:initiator=21:00:00:24:ff:31:a0:10,21:00:00:24:ff:31:a0:11");

		// Besides the archive, the run writes a catalog ending in _NetApp_Conf.txt and the raw
		// volume API answer in the filer's ontap_api_data folder.
		File[] catalogs = new File("rootdrive/data").listFiles((dir, name) -> name.endsWith("_NetApp_Conf.txt"));
		assertTrue(catalogs.length > 0);
		assertTrue(new File("rootdrive/SiteA/NetApp_filer7/ontap_api_data/volume.txt").length() > 0);
	}

	@Test
	public void roleWithoutCliGetsNoMigrationSections() throws Exception {
		String filer = new String(Files.readAllBytes(Paths.get("stubs/filers/filer7.xml")), StandardCharsets.UTF_8);
		// Deleting the cli-* capability element from a copy of filer7's data leaves the role
		// without command-line access.
		Files.write(standin.getRoot().toPath().resolve("filer7.xml"),
				filer.replace("<useradmin-capability-info><name>cli-*</name></useradmin-capability-info>", "").getBytes(StandardCharsets.UTF_8));
		assertEquals(0, (int) TestSupport.withStandin(standin.getRoot(), () -> TestSupport.collectSnapshot(new NetAppProbe(TestSupport.loader("filer7")))));
		String s = snapshotOf("SiteA_filer7");
		assertTrue(s.contains("R:naVolume#na7-east^vol1\n"));
		// Volumes are still collected, but none of these record types appear.
		for (String type : new String[] { "naVFiler", "naNfsExport", "naCifsShare", "naSnapMirror", "naSnapVault", "naFcpInitiator",
				"naIscsiInitiator", "naInitiatorGroup" }) {
			assertFalse(type, s.contains("R:" + type + "#"));
		}
	}

	@Test
	public void unreachableFilerDuringCollectionIsAConnectionError() throws Exception {
		NetAppProbe probe = new NetAppProbe(TestSupport.loader("filer7"));
		// The first three steps run on the usual data. Only collectConfigData sees the empty
		// folder, and the snapshot file is written there too.
		TestSupport.call(probe, "initConfig");
		TestSupport.call(probe, "checkClustered");
		TestSupport.call(probe, "loadStorageName");
		TestSupport.setField(probe, "snapshotFileName", standin.getRoot() + "/snapshot.txt");
		// collectConfigData answers 1 instead of the 0 of a full run.
		assertEquals(1, TestSupport.withStandin(standin.getRoot(), () -> TestSupport.call(probe, "collectConfigData")));
	}
}
