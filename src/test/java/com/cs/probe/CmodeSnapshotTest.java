/*
 * Runs the snapshot collection against the cluster1 settings and checks records of each kind in
 * the Conf archive, from the system, disks and aggregates down to vservers, volumes, qtrees and
 * LUNs. Each record's key starts with the cluster's name and a caret. The assertions fix both
 * attribute lines and the relation lines to the records each one belongs to.
 */
package com.cs.probe;

import static com.cs.probe.TestSupport.assertRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CmodeSnapshotTest {

	/**
	 * Nodes and volumes are keyed by these identifiers rather than by name, so relations to them
	 * carry the same strings.
	 */
	private static final String NODE1 = "1f7a2c4e-5b60-11e5-8b8e-00a0985c0101";
	private static final String NODE2 = "1f7a2c4e-5b60-11e5-8b8e-00a0985c0102";
	private static final String NFS_HOME = "0c2e7b1a-9f4d-11e5-8a6e-00a0985c0303";

	@Test
	public void snapshotHoldsEveryKindOfRecord() throws Exception {
		NetAppProbe probe = new NetAppProbe(TestSupport.loader("cluster1"));
		assertEquals(0, TestSupport.collectSnapshot(probe));
		String s = TestSupport.takeArchive("Conf", "SiteA_cluster1").values().iterator().next();

		assertRecord(s, "R:naSystem#cdot-cluster1", "a:mode=C-Mode", "a:version=8.3.2P5", "a:nodes=cluster1-01,cluster1-02");
		assertRecord(s, "R:naDisk#cdot-cluster1^1.0.1", "a:homeNode=cluster1-01", "r:naAggregate#cdot-cluster1^aggr_data1");
		// A spare disk belongs to no aggregate, so its relation line points at the system.
		assertRecord(s, "R:naDisk#cdot-cluster1^1.1.1", "a:containerType=spare", "r:naSystem#cdot-cluster1");
		assertRecord(s, "R:naCifs#cdot-cluster1^vs_nfs", "r:naVserver#cdot-cluster1^vs_nfs");
		assertRecord(s, "R:naProcessor#cdot-cluster1^cluster1-02:kernel:processor1", "a:node=cluster1-02");
		assertRecord(s, "R:naIfnet#cdot-cluster1^cluster1-02:e0c", "a:role=data", "a:linkStatus=down");
		assertRecord(s, "R:naAggregate#cdot-cluster1^aggr_data2", "a:homeNode=cluster1-02", "a:sizeUsed=6597069766656");
		assertRecord(s, "R:naVserver#cdot-cluster1^vs_nfs", "a:protocols=nfs,cifs", "r:naNode#cdot-cluster1^" + NODE1);
		assertRecord(s, "R:naVserver#cdot-cluster1^vs_san", "a:rootVolume=vs_san_root", "r:naNode#cdot-cluster1^" + NODE2);
		// No vserver record is keyed by the cluster's own name.
		assertFalse(s.contains("R:naVserver#cdot-cluster1^cdot-cluster1"));
		assertRecord(s, "R:naNode#cdot-cluster1^" + NODE2, "a:name=cluster1-02");
		assertRecord(s, "R:naNfsv3#cdot-cluster1^vs_nfs", "r:naNode#cdot-cluster1^" + NODE1);
		assertRecord(s, "R:naVolume#cdot-cluster1^" + NFS_HOME, "a:name=nfs_home", "a:node=cluster1-01", "r:naVserver#cdot-cluster1^vs_nfs");
		assertRecord(s, "R:naVolume#cdot-cluster1^0c2e7b1a-9f4d-11e5-8a6e-00a0985c0304", "a:name=nfs_proj", "a:node=cluster1-02");
		assertRecord(s, "R:naQtree#cdot-cluster1^vs_nfs-nfs_home-qt_bob", "a:securityStyle=ntfs", "a:node=cluster1-01",
				"r:naVolume#cdot-cluster1^" + NFS_HOME);
		assertRecord(s, "R:naQtree#cdot-cluster1^vs_nfs-nfs_proj-qt_apollo", "r:naVolume#cdot-cluster1^0c2e7b1a-9f4d-11e5-8a6e-00a0985c0304");
		// Splitting on the header with its leading newline gives one more piece than there are
		// qtree records, so 4 pieces mean exactly 3 qtrees.
		assertEquals(3, s.split("\nR:naQtree#").length - 1);
		// LUN keys join the vserver name and the LUN path with a colon.
		assertRecord(s, "R:naLun#cdot-cluster1^vs_san:/vol/san_db/lun_db", "a:path=/vol/san_db/lun_db", "a:type=linux",
				"r:naVolume#cdot-cluster1^0c2e7b1a-9f4d-11e5-8a6e-00a0985c0306");
		assertRecord(s, "R:naLun#cdot-cluster1^vs_san:/vol/san_exch/lun_exch", "a:type=hyper_v,windows", "a:size=1649267441664");
	}
}
