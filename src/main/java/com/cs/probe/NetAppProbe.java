/*
 * Collects configuration from one NetApp storage system through the ONTAP management API, converts
 * each XML response into a line-based snapshot text file with XSLT stylesheets, and archives that
 * file for later import. run polls every five seconds. When a full snapshot is due, it detects
 * whether the system is clustered and loads the storage name. collectConfigData then runs either
 * the 7-Mode writers or the C-Mode writers, optionally followed by migration-report sections and a
 * Perl CLI script. Several writers read instance maps that earlier writers in the same cycle fill,
 * so the call order in collectConfigData matters, and cleanup empties those maps after every
 * cycle. Every raw API response is also appended to per-resource text files, and processConfOutput
 * zips, optionally encrypts and moves the finished snapshot into the data folder together with a
 * catalog file.
 */
package com.cs.probe;

import com.cs.core.AppProperties;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.probe.ProbeController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaAuthenticationException;
import netapp.manage.NaElement;
import netapp.manage.NaProtocolException;
import netapp.manage.NaServer;

import org.apache.commons.io.FileUtils;

/**
 * One instance drives one storage address. All per-cycle state lives in the plain, unsynchronized
 * instance fields below, which the steps of a cycle read and write one after another on the thread
 * that calls run.
 */
public class NetAppProbe extends ProbeBase {
	/**
	 * Root of every output path. initConfig reads it with a fallback of "C:" and builds from it
	 * the per-site folders, the archive location and the shared rootDrive/data folder.
	 */
	private String rootDrive = "";
	private String siteName = "";
	/**
	 * Host address of the storage system. It is the target of every NaServer created here, appears
	 * in every log line, and is part of the folder, snapshot, archive and CLI command names.
	 */
	private String filerAddress = "";
	/**
	 * Name reported by the storage system, reloaded by loadStorageName on every loop pass. Every
	 * stylesheet that takes a "system" parameter receives it, and the hand-built records embed it
	 * in their resource keys.
	 */
	private String storageName = "";
	/**
	 * Set by checkClustered on every loop pass. It selects the C-Mode writers in collectConfigData
	 * and the cluster-identity-get call in loadStorageName.
	 */
	private boolean clustered = false;
	/**
	 * Folder that receives the snapshot text files, built by initConfig as
	 * rootDrive/siteName/NetApp_filerAddress/ConfigFolderName. processConfOutput scans it for
	 * finished snapshots and uses its temp subfolder as the zip staging area.
	 */
	private String configFolder = "";
	/**
	 * Folder where dumpApiData appends every raw API response, one text file per resource name.
	 */
	private String ontapApiDataFolder = "";
	/**
	 * Base folder of the stylesheets. The 7-Mode stylesheets sit directly in it and the clustered
	 * ones in its cmode subfolder.
	 */
	private String xslBasePath = "";
	/**
	 * Seconds between full snapshots. initConfig replaces the 14400 default with the
	 * FullSnapshotInterval setting, and the fallback there is 20 when that setting is absent.
	 */
	private int fullSnapshotInterval = 14400;
	/**
	 * Major and minor API version passed to every NaServer this class creates, both the shared
	 * netServer and the per-vFiler connections.
	 */
	private int apiMajorVersion = 1;
	private int apiMinorVersion = 7;
	/**
	 * Login used for netServer and for every tunneled vFiler connection. After initConfig,
	 * password holds the decrypted value.
	 */
	private String username = "";
	private String password = "";
	/**
	 * Probe version written to the header. It is also the suffix "_10.txt" of snapshot file names,
	 * which both processConfOutput and extractTimestamp use to find and cut those names.
	 */
	private String version = "10";
	/**
	 * Path of the snapshot being written in the current cycle. run sets it before
	 * collectConfigData opens it, and deletes that file after a connection failure.
	 */
	private String snapshotFileName = "";
	/**
	 * Guards onFirstSnapshotCreated so that it runs once per instance.
	 */
	private boolean initialized = false;
	/**
	 * Shared API connection configured in initConfig. Apart from the vFiler-tunneled calls, every
	 * invokeElem in this class goes through it.
	 */
	private NaServer netServer = null;
	/**
	 * Extra API calls read from the NetAppResource configuration. collectSimpleResources runs each
	 * one and appends its stylesheet output.
	 */
	private List<ResourceInfo> resources = new ArrayList<ResourceInfo>();
	/**
	 * Volume name to status text, filled by loadVolumeList. writeVolumeConfig skips the snapshot
	 * listing for volumes whose status is "offline", and writeQuotaConfig skips those volumes
	 * entirely.
	 */
	private HashMap<String, String> volumeStatusMap = new HashMap<String, String>();
	/**
	 * Initiator group name to the text after its "#", filled by getLunInitiatorType while
	 * writeLunPathConfig runs. writeInitiatorGroupData later splits each value on '^' into OS type
	 * and initiator.
	 */
	private HashMap<String, String> initiatorGroupInfoMap = new HashMap<String, String>();
	/**
	 * vFiler name to its summed filesUsed value from populateQuotaMaps. writeVfilerData passes the
	 * value to vFiler.xsl as noOfFile.
	 */
	private HashMap<String, Integer> vfilerFileCounts = new HashMap<String, Integer>();
	/**
	 * Keyed "volume/qtree" by populateQuotaMaps. These two maps hold the summed files-used and
	 * file-count values, and their ratio gives qtreeAvgFileSize.
	 */
	private HashMap<String, Integer> qtreeFileCounts = new HashMap<String, Integer>();
	/**
	 * Key "volume:vserver" maps to the value that aggregateNodeMap holds for the volume's
	 * aggregate id. writeVolumeNodeConfigCmode fills it, and writeQtreeDataCmode passes the value
	 * as the "node" parameter.
	 */
	private HashMap<String, String> volumeNodeMap = new HashMap<String, String>();
	/**
	 * Filled by loadNodeUuids from nodeUuid entries. It is looked up with aggregateNodeMap values
	 * to get the "uuid" parameter for the vserver and nfsv3 stylesheets.
	 */
	private HashMap<String, String> nodeUuidMap = new HashMap<String, String>();
	/**
	 * Summed file-count value per "volume/qtree" key; populateQuotaMaps divides it by
	 * qtreeFileCounts.
	 */
	private HashMap<String, Integer> qtreeDiskUsed = new HashMap<String, Integer>();
	/**
	 * Integer average per "volume/qtree" key, written as a:avgFileSize by writeQtreeConfig.
	 */
	private HashMap<String, Integer> qtreeAvgFileSize = new HashMap<String, Integer>();
	/**
	 * Aggregate id to the name text from aggregateNodeMapping.xsl. writeAggregateConfigCmode fills
	 * it, and the volume, vserver and nfsv3 writers read it, so it must be filled earlier in the
	 * cycle.
	 */
	private HashMap<String, String> aggregateNodeMap = new HashMap<String, String>();
	/**
	 * Key "vserver###volume" maps to the volume UUID. writeVolumeNodeConfigCmode fills it, and the
	 * LUN and qtree writers read it.
	 */
	private HashMap<String, String> volumeUuidMap = new HashMap<String, String>();
	/**
	 * Initiator group name to a comma-joined LUN list, built by populateInitiatorGroupLuns from
	 * lun-map-get-iter.
	 */
	private HashMap<String, String> initiatorGroupLuns = new HashMap<String, String>();
	/**
	 * LUN name to a comma-joined type list. populateLunTypeMap builds it, and appendLunType
	 * inserts the value as an a:type line.
	 */
	private HashMap<String, String> lunTypeMap = new HashMap<String, String>();
	/**
	 * vserver name to aggregate id, filled by writeVserverConfigCmode and read by
	 * writeNfsv3ConfigCmode.
	 */
	private HashMap<String, String> vserverAggrMap = new HashMap<String, String>();
	/**
	 * Source of every configuration value read in initConfig.
	 */
	private ConfigLoader perfContext;
	/**
	 * Passed to every status, schedule and run-time call. With the one-argument constructor it
	 * stays null.
	 */
	private ProbeConfig probeConfig;
	/**
	 * Perl script run for the CLI-based CIFS share and raw-data collection. It is looked up under
	 * the NetApp.runtime.location property.
	 */
	private String scriptName = "netappCliDataGenerator.pl";
	/**
	 * Enables the migration-report sections and the CLI script run. Only checkUserPrivileges sets
	 * it, and nothing in this class sets it back to false.
	 */
	private boolean createMigrationReport = false;

	/**
	 * Leaves probeConfig null, so run hands null to every status and schedule call.
	 */
	public NetAppProbe(ConfigLoader perfContext) {
		this.perfContext = perfContext;
	}

	public NetAppProbe(ConfigLoader perfContext, ProbeConfig probeConfig) {
		this.perfContext = perfContext;
		this.probeConfig = probeConfig;
	}

	/**
	 * Prefixes every configuration-thread message with site and filer, e.g. "[S] [F] [Conf] text",
	 * under the PROBE log category.
	 */
	private void logConfig(LogLevel logLevel, String str) {
		Logger.log(LogCategory.PROBE, logLevel, "[%s] [%s] [Conf] %s", new Object[] { siteName, filerAddress, str });
	}

	/**
	 * Thread body. It initializes once, then loops until shutdown is requested, collecting a full
	 * snapshot whenever nextDumpTime has passed. It returns early when the licensed run time is
	 * over or when initialization fails.
	 */
	@Override
	public void run() {
		try {
			updateStatus("PADUL_INITIALIZING_PROBE", false, probeConfig);
			initConfig();
			// Zero makes the very first pass collect at once.
			long nextDumpTime = 0;
			// The flag is checked once per pass, so a shutdown request takes effect after the
			// current collection and up to five seconds of sleep.
			while (false == isShutdownRequested()) {
				try {
					// Both calls hit the API on every pass, even when no snapshot is due. If the
					// system is unreachable they throw into the inner handler, and the loop
					// retries every five seconds.
					checkClustered();
					loadStorageName();
					// Once the licensed window is over the thread returns straight away, without
					// setting the "stopped" status that the normal shutdown path sets.
					if (false == ProbeController.getInstance().isWithinRunTime(probeConfig)) {
						logConfig(LogLevel.WARNING, "Configured run-time is over. Stopping now.");
						updateStatus("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", false,
								probeConfig);
						return;
					}
					if (System.currentTimeMillis() >= nextDumpTime) {
						updateStatus("PADUL_DATA_COLLECTION_IS_STARTED", false, probeConfig);
						// For example configFolder/S_F_snapshot_<UTC time>_10.txt.
						// processConfOutput selects files by the S_F_snapshot_ prefix and the
						// 10.txt suffix, and extractTimestamp cuts the time text between
						// "snapshot_" and "_10.txt".
						snapshotFileName = configFolder + "/" + siteName + "_" + filerAddress + "_" + "snapshot" + "_" + ConfigLoader.getTime(TimeZone.getTimeZone("UTC")) + "_" + version + ".txt";
						logConfig(LogLevel.INFO, "Snapshot file name: (" + snapshotFileName + ").");
						// Returns 1 only when the failure text looks like a socket or no-route
						// error. Any other failure returns 0 and is handled below like a finished
						// cycle.
						int connectionError = collectConfigData();
						// Runs before the branch so the next cycle starts with empty maps whatever
						// the outcome. Several maps are merged into by concatenation and would
						// otherwise repeat entries.
						cleanup();
						if (1 == connectionError) {
							// Storage system unreachable: retry in an hour and drop the partial snapshot.
							setNextRunTime(new Date(), 3600, probeConfig);
							// If processConfOutput had already moved the file, delete finds
							// nothing and the warning branch logs.
							nextDumpTime = System.currentTimeMillis() + (3600 * 1000);
							File f = new File(snapshotFileName);
							if (f.delete()) {
								logConfig(LogLevel.INFO, "Successfully deleted file:" + snapshotFileName);
							} else {
								logConfig(LogLevel.WARNING, "Unable to delete file:" + snapshotFileName);
							}
						} else {
							// The arithmetic is int, so it stays exact while the interval is below
							// 2,147,483 seconds. For example 14400 gives 14,400,000 ms, which is
							// four hours.
							nextDumpTime = System.currentTimeMillis() + (fullSnapshotInterval * 1000);
							updateStatus("PADUL_CONFIGURATION_FILE_HAS_BEEN_CREATED", false, probeConfig);
							setLastRunTime(new Date(), probeConfig);
							setNextRunTime(new Date(), fullSnapshotInterval, probeConfig);
							// Fires after the first cycle that did not end in a connection error.
							if (false == initialized) {
								onFirstSnapshotCreated();
								initialized = true;
							}
						}
					}
					// Poll period of the loop; the due-time check above is only reached this
					// often.
					Thread.sleep(5000);
				} catch (Exception exception) {
					// A failure during one pass is logged and the loop continues after the same
					// five-second pause.
					Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
					Thread.sleep(5000);
				}
			}
			// Reached only when the loop saw the shutdown flag.
			updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", false, probeConfig);
			Logger.log(LogCategory.PROBE, "PRBLW_[%S]_[%S]_GOT_SHUTDOWN_REQUEST._CONFIGURATION_THREAD_IS_RETURNING.", new Object[] { siteName, filerAddress });
			return;
		} catch (NaAuthenticationException exception) {
			updateStatus("PADUL_ERROR_IN_DATA_COLLECTION", true, probeConfig);
			Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
		} catch (NaAPIFailedException exception) {
			updateStatus("PADUL_ERROR_IN_DATA_COLLECTION", true, probeConfig);
			Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
		} catch (IOException exception) {
			updateStatus("PADUL_ERROR_IN_DATA_COLLECTION", true, probeConfig);
			Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
		} catch (NaProtocolException exception) {
			updateStatus("PADUL_ERROR_IN_DATA_COLLECTION", true, probeConfig);
			Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
		} catch (Exception exception) {
			updateStatus("PADUL_ERROR_IN_DATA_COLLECTION", true, probeConfig);
			Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
		}
	}

	/**
	 * Sets storageName from cluster-identity-get on clustered systems and from system-get-info
	 * otherwise, so checkClustered must run first. A blank name throws.
	 */
	private void loadStorageName() throws Exception {
		NaElement xmlOut = null;
		NaElement xmlIn = null;
		try {
			if (true == clustered) {
				xmlIn = new NaElement("cluster-identity-get");
				xmlOut = netServer.invokeElem(xmlIn);
				// checkClustered treats a null from getChildByName as an absent element, so a
				// missing element in this chain fails the chained call. Either way the exception
				// is logged and rethrown to run.
				storageName = xmlOut.getChildByName("attributes").getChildByName("cluster-identity-info").getChildByName("cluster-name").getContent();
				if ((null == storageName) || (storageName.equals(""))) {
					throw new Exception("Not able to find NetApp Storage name.");
				}
				// The response is dumped only after the name has been validated.
				dumpApiData("netAppServer", "cluster-identity-get", xmlOut.toString());
			} else {
				xmlIn = new NaElement("system-get-info");
				xmlOut = netServer.invokeElem(xmlIn);
				storageName = xmlOut.getChildByName("system-info").getChildByName("system-name").getContent();
				if ((null == storageName) || (storageName.equals(""))) {
					throw new Exception("Not able to find NetApp Storage name.");
				}
				dumpApiData("netAppServer", "system-get-info", xmlOut.toString());
			}
			logConfig(LogLevel.INFO, "NetApp Server name: [" + storageName + "].");
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_IN_SETNETAPPSERVERNAME_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			throw exception;
		}
	}

	/**
	 * Writes one snapshot file from start to end and then archives it. Writers catch their own
	 * failures and rethrow only connection errors, so one unreachable call aborts the whole
	 * snapshot while any other failure only drops that section.
	 */
	private int collectConfigData() throws Exception {
		int connectionDone = 0;
		BufferedWriter writeHandle = null;
		try {
			// FileWriter creates the file or truncates an existing one at this path.
			writeHandle = new BufferedWriter(new FileWriter(snapshotFileName));
			updateStatus("PADUL_DATA_COLLECTION_IS_STARTED", false, probeConfig);
			setCompleted(false);
			writeHeader(writeHandle);
			// 7-Mode order. checkUserPrivileges must come first because it sets
			// createMigrationReport, read below. writeVolumeConfig must precede writeQuotaConfig,
			// which iterates the volumeStatusMap that loadVolumeList filled. writeQtreeConfig
			// fills vfilerFileCounts for writeVfilerData.
			if (false == clustered) {
				checkUserPrivileges(username);
				logConfig(LogLevel.INFO, "createMigrationReportFlag : [" + createMigrationReport + "].");
				writeSystemConfig(writeHandle);
				writeHandle.write(collectSimpleResources().toString());
				writeVolumeConfig(writeHandle);
				writeQtreeConfig(writeHandle);
				writeQuotaConfig(writeHandle);
				writeLunPathConfig(writeHandle);
			} else {
				writeSystemConfigCmode(writeHandle);
				writeDiskConfigCmode(writeHandle);
				writeCifsConfigCmode(writeHandle);
				writeProcessorConfigCmode(writeHandle);
				writeIfnetConfigCmode(writeHandle);
				writeAggregateConfigCmode(writeHandle);
				writeVserverConfigCmode(writeHandle);
				writeNodeConfigCmode(writeHandle);
				writeNfsv3ConfigCmode(writeHandle);
				writeVolumeNodeConfigCmode(writeHandle);
				writeQtreeDataCmode(writeHandle);
				writeLunConfigCmode(writeHandle);
			}
			// These sections are written into the same file after the mode-specific ones.
			// writeInitiatorGroupData depends on the map that writeLunPathConfig filled earlier in
			// the cycle.
			if (true == createMigrationReport) {
				writeVfilerSections(writeHandle);
				writeCifsShareData(writeHandle);
				writeSnapMirrorData(writeHandle);
				writeSnapVaultData(writeHandle);
				writeFcpConfig(writeHandle);
				writeIscsiConfig(writeHandle);
				writeInitiatorGroupData(writeHandle);
			}
			// The writer must be closed before processConfOutput moves the file into the zip
			// staging folder.
			writeHandle.close();
			processConfOutput();
			if (true == createMigrationReport) {
				// The CLI script runs only after the snapshot has been archived. Its output is
				// packaged separately by processCliData.
				collectNetAppCliData();
			}
			updateStatus("PADUL_DATA_COLLECTION_FINISHED.", false, probeConfig);
			setCompleted(true);
		} catch (Exception exception) {
			updateStatus("PADUL_ERROR_IN_DATA_COLLECTION", true, probeConfig);
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_COLLECTCONFDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (null != writeHandle) {
				writeHandle.close();
			}
			connectionDone = isConnectionError(exception.toString());
		}
		return (connectionDone);
	}
	
	/**
	 * Writes vFiler and NFS export records for each vFiler listed. listVfilers swallows
	 * non-connection failures and leaves the list cleared, so such a failure falls back to the
	 * vfiler0 exports alone.
	 */
	private void writeVfilerSections(BufferedWriter writeHandle) throws Exception {
		try {
			List<String> vfilerList = new ArrayList<String>();
			listVfilers(vfilerList);
			if (true == vfilerList.isEmpty()) {
				writeNfsExportData(writeHandle, "vfiler0");
			} else {
				for (String name : vfilerList) {
					logConfig(LogLevel.INFO, "NetApp vFiler name = [" + name + "].");
					writeVfilerData(writeHandle, name);
					writeNfsExportData(writeHandle, name);
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_COLLECTVFILERRELATEDDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}

	/**
	 * Runs each configured extra resource and appends every stylesheet result to one buffer, which
	 * the caller writes in a single call.
	 */
	private StringWriter collectSimpleResources() throws Exception {
		StringWriter xslOutput = new StringWriter();
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			for (ResourceInfo resource : resources) {
				// Mode filter, compared case-insensitively. A clustered system skips "7mode"
				// entries and a non-clustered one skips "cmode" entries, while any other mode text
				// runs on both.
				if (((true == clustered) && (0 == resource.mode.compareToIgnoreCase("7mode"))) || ((false == clustered) && (0 == resource.mode.compareToIgnoreCase("cmode")))) {
					continue;
				}
				xmlIn = new NaElement(resource.cmd);
				String argName = resource.argName;
				String argValue = resource.argValue;
				String resourceName = resource.resource;
				String cmd = "";
				// The literal "null" in either the argument name or the value means the call is
				// sent without an argument.
				if ((0 == argName.compareToIgnoreCase("null")) || (0 == argValue.compareToIgnoreCase("null"))) {
					cmd = resource.cmd;
				} else {
					xmlIn.addNewChild(argName, argValue);
					// cmd is only the label in the raw dump file.
					cmd = resource.cmd + " " + argName + " " + argValue;
				}
				try {
					xmlOut = netServer.invokeElem(xmlIn);
					dumpApiData(resourceName, cmd, xmlOut.toString());
					// The stylesheet path is taken as configured for the resource, not joined with
					// xslBasePath.
					Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(resource.xslFile));
					transformer.setParameter("system", storageName);
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
				} catch (Exception exception) {
					logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
					if (1 == isConnectionError(exception.toString())) {
						throw exception;
					}
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_COLLECTCONFDATAFORSIMPLERESOURCES_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
		return (xslOutput);
	}

	/**
	 * Writes the fixed metadata block, e.g. "%meta", "probe_id:S_F", "probe_type:NetApp", site,
	 * server, "probe_version:10", "%meta", then "t:" with the current UTC time. Any failure is
	 * rethrown, so a snapshot without a header is never continued.
	 */
	private void writeHeader(BufferedWriter writeHandle) throws Exception {
		try {
			writeHandle.write("%meta");
			writeHandle.newLine();
			writeHandle.write("probe_id:" + siteName + "_" + filerAddress);
			writeHandle.newLine();
			writeHandle.write("probe_type:NetApp");
			writeHandle.newLine();
			writeHandle.write("probe_site:" + siteName);
			writeHandle.newLine();
			writeHandle.write("probe_server:" + filerAddress);
			writeHandle.newLine();
			writeHandle.write("probe_version:" + version);
			writeHandle.newLine();
			writeHandle.write("%meta");
			writeHandle.newLine();
			writeHandle.write("t:" + ConfigLoader.getTime(TimeZone.getTimeZone("UTC")));
			writeHandle.newLine();
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_WRITEHEADERDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			throw exception;
		}
	}

	/**
	 * Writes the 7-Mode system record, then appends SnapMirror status. The release text from
	 * system-get-version feeds the "version" parameter, and only the system-get-info call is
	 * required.
	 */
	private void writeSystemConfig(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			String strOut = null;
			String netAppRelease = "";
			xmlIn = new NaElement("system-get-version");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
				dumpApiData("system", "system-get-version", xmlOut.toString());
				String xslFile = xslBasePath + "/systemVersion.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
				// Trailing whitespace is trimmed so that the whole string can match. For example
				// "NetApp Release A.B rest" gives group 2 = "A.B", because the lazy group stops at
				// the first whitespace.
				strOut = xslOutput.toString().replaceAll("\\s+$", "");
				Pattern pattern = Pattern.compile("NetApp Release(\\s+)(.+?)(\\s+)(.+)");
				Matcher matcher = pattern.matcher(strOut);
				matcher.matches();
				netAppRelease = matcher.group(2);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
			}

			// A failure here is rethrown into the outer handler, which rethrows it only for
			// connection errors. Otherwise nothing from this method is written.
			xmlIn = new NaElement("system-get-info");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("system", "system-get-info", xmlOut.toString());
			String xslFile = xslBasePath + "/system.xsl";
			// Clears the version text so only the system record and the SnapMirror output reach
			// the file.
			xslOutput.getBuffer().setLength(0);
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("mode", "7-Mode");
			transformer.setParameter("version", netAppRelease);
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));

			// Appended to the same buffer. A failure is logged and the system record is still
			// written.
			xmlIn = new NaElement("snapmirror-get-status");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
				dumpApiData("system", "snapmirror-get-status", xmlOut.toString());
				xslFile = xslBasePath + "/snapMirror.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
			}
			writeHandle.write(xslOutput.toString());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETSYSTEMCONFIGDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Clustered counterpart. It reads nodes from a single system-get-node-info-iter page of at
	 * most 100 records, with no tag follow-up.
	 */
	private void writeSystemConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			String strOut = null;
			String netAppRelease = "";
			xmlIn = new NaElement("system-get-version");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
				dumpApiData("system", "system-get-version", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/systemVersion.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
				strOut = xslOutput.toString().replaceAll("\\s+$", "");
				Pattern pattern = Pattern.compile("NetApp Release(\\s+)(.+?)(\\s+)(.+)");
				Matcher matcher = pattern.matcher(strOut);
				matcher.matches();
				netAppRelease = matcher.group(2);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
			}
			// Unlike the paged writers, this method asks for one page only.
			xmlIn = new NaElement("system-get-node-info-iter");
			xmlIn.addNewChild("max-records", "100");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("system", "system-get-node-info-iter", xmlOut.toString());
			String xslFile = xslBasePath + "/cmode/system.xsl";
			xslOutput.getBuffer().setLength(0);
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("system", storageName);
			transformer.setParameter("mode", "C-Mode");
			transformer.setParameter("version", netAppRelease);
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			writeHandle.write(xslOutput.toString());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETSYSTEMCONFIGDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Paged API pattern shared by the C-Mode writers. The first call has no tag, and each later
	 * call sends back the tag that the next-tag stylesheet extracted from the previous response.
	 */
	private void writeDiskConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			// Flips only after the first call succeeds. A failure throws out of the loop, so no
			// half-built request is retried.
			boolean firstIteration = true;
			StringWriter xslOutput = new StringWriter();
			StringWriter nextTag = new StringWriter();
			// Page through the results until the next-tag stylesheet yields no tag.
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("storage-disk-get-iter");
					// Disks are fetched 2000 per page; the other paged writers use 100.
					xmlIn.addNewChild("max-records", "2000");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("storage-disk-get-iter");
					xmlIn.addNewChild("max-records", "2000");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				// Both buffers are reused across pages. The tag buffer must be empty before the
				// next-tag stylesheet writes into it, or the old and new tags would run together.
				nextTag.getBuffer().setLength(0);
				xslOutput.getBuffer().setLength(0);
				dumpApiData("disk", "storage-disk-get-iter", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/disk.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.setParameter("system", storageName);
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
				// Each page is written as it arrives, so a failure on a later page leaves the
				// earlier pages in the file.
				writeHandle.write(xslOutput.toString());
				xslFile = xslBasePath + "/cmode/diskNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in getDiskConfigDataCMode: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Same paging pattern for the perf-object instance list of the cifs object, 100 instances per
	 * page.
	 */
	private void writeCifsConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter xslOutput = new StringWriter();
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("perf-object-instance-list-info-iter");
					xmlIn.addNewChild("objectname", "cifs");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("perf-object-instance-list-info-iter");
					xmlIn.addNewChild("objectname", "cifs");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				xslOutput.getBuffer().setLength(0);
				dumpApiData("cifs", "perf-object-instance-list-info-iter objectname cifs", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/cifs.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.setParameter("system", storageName);
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
				writeHandle.write(xslOutput.toString());
				xslFile = xslBasePath + "/cmode/cifsNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in getCifsConfigDataCMode: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}

	/**
	 * Same paging pattern for the processor perf-object instances.
	 */
	private void writeProcessorConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter xslOutput = new StringWriter();
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("perf-object-instance-list-info-iter");
					xmlIn.addNewChild("objectname", "processor");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("perf-object-instance-list-info-iter");
					xmlIn.addNewChild("objectname", "processor");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				xslOutput.getBuffer().setLength(0);
				dumpApiData("processor", "perf-object-instance-list-info-iter objectname processor", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/processor.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.setParameter("system", storageName);
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
				writeHandle.write(xslOutput.toString());
				xslFile = xslBasePath + "/cmode/processorNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in getProcessorConfigDataCMode: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}

	/**
	 * Same paging pattern for net-port-get-iter; each page is rendered by ifnet.xsl.
	 */
	private void writeIfnetConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter xslOutput = new StringWriter();
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("net-port-get-iter");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("net-port-get-iter");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				xslOutput.getBuffer().setLength(0);
				dumpApiData("ifnet", "net-port-get-iter", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/ifnet.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.setParameter("system", storageName);
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
				writeHandle.write(xslOutput.toString());
				xslFile = xslBasePath + "/cmode/ifnetNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in getIfnetConfigDataCMode: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Writes one record per 7-Mode volume. It combines volume info, options and snapshots in a
	 * per-volume buffer that is written only after the whole volume has rendered.
	 */
	private void writeVolumeConfig(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			
			HashMap<String, String> volumeList = new HashMap<String, String>();
			// Also fills volumeStatusMap, which the status lookup below and the later
			// writeQuotaConfig both rely on.
			loadVolumeList(volumeList);
			for (String volume : volumeList.keySet()) {
				xslOutput.getBuffer().setLength(0);
				xmlIn = new NaElement("volume-list-info");
				xmlIn.addNewChild("volume", volume);
				try {
					xmlOut = netServer.invokeElem(xmlIn);
					dumpApiData("volume", "volume-list-info volume " + volume, xmlOut.toString());
					String vfilerName = volumeList.get(volume);
					// Opens a tunneled connection to the volume's vFiler. Any failure there yields
					// false.
					boolean isRootVolume = isRootVolume(volume, vfilerName);
					String xslFile = xslBasePath + "/volume.xsl";
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("isRootVolume", isRootVolume);
					// volume.xsl runs twice on the same response, with type "pre" and "post", so
					// the options output lands between the two parts of the volume record.
					transformer.setParameter("type", "pre");
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
					xmlIn = new NaElement("volume-options-list-info");
					xmlIn.addNewChild("volume", volume);
					try {
						NaElement optionsOut = netServer.invokeElem(xmlIn);
						dumpApiData("volume", "volume-options-list-info volume " + volume, optionsOut.toString());
						xslFile = xslBasePath + "/volumeOptionInfo.xsl";
						transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
						transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(optionsOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
					}
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslBasePath + "/volume.xsl"));
					transformer.setParameter("system", storageName);
					transformer.setParameter("type", "post");
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
					// Every key of volumeList was also put into volumeStatusMap by loadVolumeList,
					// so the lookup finds a status.
					String volumeStatus = volumeStatusMap.get(volume);
					if (false == volumeStatus.equalsIgnoreCase("offline")) {
						xmlIn = new NaElement("snapshot-list-info");
						xmlIn.addNewChild("volume", volume);
						try {
							xmlOut = netServer.invokeElem(xmlIn);
							dumpApiData("volume", "snapshot-list-info volume " + volume, xmlOut.toString());
							// The same response goes to both the volume and the snapshot dump
							// files.
							dumpApiData("snapshot", "snapshot-list-info volume " + volume, xmlOut.toString());
							xslFile = xslBasePath + "/snapshot.xsl";
							transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
							transformer.setParameter("system", storageName);
							transformer.setParameter("volume", volume);
							transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
						} catch (Exception exception) {
							logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
							if (1 == isConnectionError(exception.toString())) {
								throw exception;
							}
						}
					}
					writeHandle.write(xslOutput.toString());
				} catch (Exception exception) {
					logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
					if (1 == isConnectionError(exception.toString())) {
						throw exception;
					}
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETVOLUMECONFIGDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Pages through volume-get-iter. For each page, volumeUuidMap.xsl lists entries such as
	 * "volInfo=vs###v1:u1###a1", which fill volumeUuidMap and volumeNodeMap, and each entry is
	 * then rendered by volume.xsl.
	 */
	private void writeVolumeNodeConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("volume-get-iter");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("volume-get-iter");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				dumpApiData("volume", "volume-get-iter", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/volumeUuidMap.xsl";
				StringWriter strWriterHandle = new StringWriter();
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
				// Element 0 is the text before the first marker, hence i starts at 1.
				String[] entries = strWriterHandle.toString().split("volInfo=");
				for (int i = 1; i < entries.length; i++) {
					// The list text is already split into entries, so the buffer can be reused for
					// each volume record.
					strWriterHandle.getBuffer().setLength(0);
					StringTokenizer tokenHandle = new StringTokenizer(entries[i], ":");
					String vserverVolName = tokenHandle.nextToken();
					String uuidAggrId = tokenHandle.nextToken();
					// StringTokenizer treats "###" as a set of '#' characters. "vs###v1" therefore
					// gives vs and v1, and "u1###a1" gives u1 and a1.
					StringTokenizer partTokens = new StringTokenizer(vserverVolName, "###");
					String vserverName = partTokens.nextToken();
					String volName = partTokens.nextToken();
					partTokens = new StringTokenizer(uuidAggrId, "###");
					String volUuid = partTokens.nextToken();
					String aggrId = partTokens.nextToken();
					// This is null unless writeAggregateConfigCmode has stored this aggregate id
					// earlier in the cycle.
					String aggrName = aggregateNodeMap.get(aggrId);
					// Stored as "vs###v1" to u1 and "v1:vs" to the aggregate map value. The LUN
					// and qtree writers rebuild these exact key shapes.
					volumeUuidMap.put(vserverVolName, volUuid);
					volumeNodeMap.put(volName + ":" + vserverName, aggrName);
					xslFile = xslBasePath + "/cmode/volume.xsl";
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("vserver", vserverName);
					transformer.setParameter("volname", volName);
					transformer.setParameter("node", aggrName);
					// The stylesheet gets the whole page XML and uses the vserver and volume
					// parameters to select one volume.
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
					writeHandle.write(strWriterHandle.toString());
				}
				xslFile = xslBasePath + "/cmode/volumeNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETVOLUMECONFIGDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Pages through aggr-get-iter, writing aggregate.xsl output and filling aggregateNodeMap from
	 * entries of the form "aggrInfo=id:name".
	 */
	private void writeAggregateConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter xslOutput = new StringWriter();
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("aggr-get-iter");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("aggr-get-iter");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				xslOutput.getBuffer().setLength(0);
				dumpApiData("aggregate", "aggr-get-iter", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/aggregate.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.setParameter("system", storageName);
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
				writeHandle.write(xslOutput.toString());
				xslFile = xslBasePath + "/cmode/aggregateNodeMapping.xsl";
				StringWriter strWriterHandle = new StringWriter();
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.setParameter("system", storageName);
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
				String[] entries = strWriterHandle.toString().split("aggrInfo=");
				for (int i = 1; i < entries.length; i++) {
					// Only the first two ':'-separated tokens are used, as id and value.
					StringTokenizer tokenHandle = new StringTokenizer(entries[i], ":");
					String aggrId = tokenHandle.nextToken();
					String aggrName = tokenHandle.nextToken();
					aggregateNodeMap.put(aggrId, aggrName);
				}
				xslFile = xslBasePath + "/cmode/aggregateNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in getAggregateConfigDataCMode: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Fills nodeUuidMap first, then pages through vserver-get-iter. Each "vserverInfo=vs:aggrId"
	 * entry is stored in vserverAggrMap and rendered by vserver.xsl with the uuid found through
	 * aggregateNodeMap and nodeUuidMap.
	 */
	private void writeVserverConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			loadNodeUuids();
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter xslOutput = new StringWriter();
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("vserver-get-iter");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("vserver-get-iter");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				xslOutput.getBuffer().setLength(0);
				dumpApiData("vserver", "vserver-get-iter", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/vserverAggrMap.xsl";
				StringWriter strWriterHandle = new StringWriter();
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
				String[] entries = strWriterHandle.toString().split("vserverInfo=");
				for (int i = 1; i < entries.length; i++) {
					strWriterHandle.getBuffer().setLength(0);
					StringTokenizer tokenHandle = new StringTokenizer(entries[i], ":");
					String vserverName = tokenHandle.nextToken();
					String aggrId = tokenHandle.nextToken();
					vserverAggrMap.put(vserverName, aggrId);
					// If either lookup misses, the chain yields null and that null is passed as
					// the uuid parameter.
					String aggrName = aggregateNodeMap.get(aggrId);
					String nodeUuid = nodeUuidMap.get(aggrName);

					xslFile = xslBasePath + "/cmode/vserver.xsl";
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("vserver", vserverName);
					transformer.setParameter("uuid", nodeUuid);
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
					writeHandle.write(strWriterHandle.toString());
				}
				xslFile = xslBasePath + "/cmode/vserverNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in getVserverConfigDataCMode: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * A separate pass over vserver-get-iter that renders node.xsl for each page. Its raw responses
	 * are dumped under "vserver3", apart from the other two vserver passes.
	 */
	private void writeNodeConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("vserver-get-iter");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("vserver-get-iter");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				dumpApiData("vserver3", "vserver-get-iter", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/node.xsl";
				StringWriter strWriterHandle = new StringWriter();
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.setParameter("system", storageName);
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
				writeHandle.write(strWriterHandle.toString());
				xslFile = xslBasePath + "/cmode/vserverNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in getNodeConfigDataCMode: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Another pass over vserver-get-iter that stores each "nodeUuid=key:uuid" entry. Callers look
	 * these up with aggregateNodeMap values.
	 */
	private void loadNodeUuids() throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("vserver-get-iter");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("vserver-get-iter");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				dumpApiData("vserver-2", "vserver-get-iter", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/nodeUuid.xsl";
				StringWriter strWriterHandle = new StringWriter();
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
				String[] entries = strWriterHandle.toString().split("nodeUuid=");
				for (int i = 1; i < entries.length; i++) {
					StringTokenizer tokenHandle = new StringTokenizer(entries[i], ":");
					String aggrName = tokenHandle.nextToken();
					String uuid = tokenHandle.nextToken();
					nodeUuidMap.put(aggrName, uuid);
				}
				xslFile = xslBasePath + "/cmode/vserverNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in setNodeUuidInfo: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Pages through the nfsv3 perf-object instances. For each vserver named in the list output, it
	 * resolves a uuid through vserverAggrMap, aggregateNodeMap and nodeUuidMap, so
	 * writeVserverConfigCmode must have run earlier in the cycle.
	 */
	private void writeNfsv3ConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("perf-object-instance-list-info-iter");
					xmlIn.addNewChild("objectname", "nfsv3");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("perf-object-instance-list-info-iter");
					xmlIn.addNewChild("objectname", "nfsv3");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				dumpApiData("nfsv3", "perf-object-instance-list-info-iter objectname nfsv3", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/nfsv3VserverList.xsl";
				StringWriter strWriterHandle = new StringWriter();
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
				String[] entries = strWriterHandle.toString().split("vserverList=");
				for (int i = 1; i < entries.length; i++) {
					strWriterHandle.getBuffer().setLength(0);
					// The whole entry text is the lookup key, with no trimming.
					String vserverName = entries[i];
					String aggrId = vserverAggrMap.get(vserverName);
					String aggrName = aggregateNodeMap.get(aggrId);
					String nodeUuid = nodeUuidMap.get(aggrName);
					xslFile = xslBasePath + "/cmode/nfsv3.xsl";
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("vserver", vserverName);
					transformer.setParameter("uuid", nodeUuid);
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
					writeHandle.write(strWriterHandle.toString());
				}
				xslFile = xslBasePath + "/cmode/nfsv3NextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in getNfsv3ConfigDataCMode: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Writes quota records per online 7-Mode volume. For each volume, qtree-list supplies the
	 * qtree names passed as a parameter to the three quota stylesheets over one quota-report
	 * response.
	 */
	private void writeQuotaConfig(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			StringWriter strWriterHandle = new StringWriter();
			// Iterates the map filled during writeVolumeConfig. If loading the volume list failed
			// quietly, the map is empty and this method writes nothing.
			for (String volume : volumeStatusMap.keySet()) {
				String qtrees = "";
				String volumeStatus = volumeStatusMap.get(volume);
				if (true == volumeStatus.equalsIgnoreCase("offline")) {
					continue;
				}
				strWriterHandle.getBuffer().setLength(0);
				logConfig(LogLevel.INFO, "Volume name for getting QTree info: [" + volume + "].");
				xmlIn = new NaElement("qtree-list");
				xmlIn.addNewChild("volume", volume);
				try {
					xmlOut = netServer.invokeElem(xmlIn);
					dumpApiData("quota", "qtree-list volume " + volume, xmlOut.toString());
					dumpApiData("qtree", "qtree-list volume " + volume, xmlOut.toString());
					xslOutput.getBuffer().setLength(0);
					String xslFile = xslBasePath + "/" + "qtreeList.xsl";
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
					// For example "name=q1name=q2" gives entries "", "q1", "q2", which are joined
					// into "q1,q2".
					String[] entries = xslOutput.toString().split("name=");
					boolean isFirst = true;
					for (int i = 1; i < entries.length; i++) {
						if (true == isFirst) {
							qtrees += entries[i];
							isFirst = false;
						} else {
							qtrees += "," + entries[i];
						}
					}
					logConfig(LogLevel.INFO, "Volume = [" + volume + "]. QTree Resource names = [" + qtrees + "].");
				} catch (Exception exception) {
					logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				}
				xmlIn = new NaElement("quota-report");
				xmlIn.addNewChild("volume", volume);
				try {
					xmlOut = netServer.invokeElem(xmlIn);
					dumpApiData("quota", "quota-report volume " + volume, xmlOut.toString());
					String xslFile = xslBasePath + "/" + "qtreeQuota.xsl";
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("qtreeList", qtrees);
					// The qtree, user and group quota outputs are appended to one buffer and
					// written together for this volume.
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
					xslFile = xslBasePath + "/" + "userQuota.xsl";
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("qtreeList", qtrees);
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
					xslFile = xslBasePath + "/" + "groupQuota.xsl";
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("qtreeList", qtrees);
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
					writeHandle.write(strWriterHandle.toString());
				} catch (Exception exception) {
					logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
					if (1 == isConnectionError(exception.toString())) {
						throw exception;
					}
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETQUOTACONFIGDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}

	/**
	 * For each LUN path found by lun-list-info, writes the lun.xsl record with initiator types and
	 * groups, followed by an "r:" line relating the LUN to its initiator groups.
	 */
	private void writeLunPathConfig(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("lun-list-info");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				// Without the path list nothing can be done. The rethrow reaches the outer
				// handler, which rethrows only connection errors.
				throw exception;
			}
			dumpApiData("lun", "lun-list-info", xmlOut.toString());
			String xslFile = xslBasePath + "/lunPathList.xsl";
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("system", storageName);
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			String[] entries = xslOutput.toString().split("path=");
			StringWriter strWriterHandle = new StringWriter();
			for (int i = 1; i < entries.length; i++) {
				// Fresh per path, so values from one LUN never leak into the next.
				StringWriter initiatorGroupOutput = new StringWriter();
				String types = "";
				String groups = "";
				String groupList = "";
				strWriterHandle.getBuffer().setLength(0);
				xmlIn = new NaElement("lun-list-info");
				xmlIn.addNewChild("path", entries[i]);
				try {
					xmlOut = netServer.invokeElem(xmlIn);
					dumpApiData("lun", "lun-list-info path " + entries[i], xmlOut.toString());
					xslFile = xslBasePath + "/lun.xsl";
					NaElement mapIn = new NaElement("lun-map-list-info");
					mapIn.addNewChild("path", entries[i]);
					try {
						NaElement mapOut = netServer.invokeElem(mapIn);
						dumpApiData("lun", "lun-map-list-info path " + entries[i], mapOut.toString());
						String initiatorGroupXslFile = xslBasePath + "/lunInitiatorGroup.xsl";
						transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(initiatorGroupXslFile));
						transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(mapOut.toString())), new javax.xml.transform.stream.StreamResult(initiatorGroupOutput));
						// Makes a second lun-map-list-info call for the same path and returns
						// "types#groups". As a side effect it fills initiatorGroupInfoMap.
						String typeList = getLunInitiatorType(entries[i]);
						// "Unknown#" yields only "Unknown", leaving groups empty; "A,B#g1" yields
						// types "A,B" and groups "g1".
						StringTokenizer tokenHandle = new StringTokenizer(typeList, "#");
						types = tokenHandle.nextToken();
						if (true == tokenHandle.hasMoreTokens()) {
							groups = tokenHandle.nextToken();
						}
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
					}
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("typeList", types);
					transformer.setParameter("initiatorList", groups);
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
					writeHandle.write(strWriterHandle.toString());
					// For example "g1,g2" becomes
					// "r:naInitiatorGroup#SYS^g1,naInitiatorGroup#SYS^g2". A single "g1" becomes
					// "r:naInitiatorGroup#SYS^g1". Empty text adds nothing.
					String tempString = initiatorGroupOutput.toString().replaceAll("\\s+$", "");
					if (true == tempString.contains(",")) {
						StringTokenizer tokenHandle = new StringTokenizer(tempString, ",");
						int tokenCount = tokenHandle.countTokens();
						int index = tokenCount;
						while (0 < index) {
							if (1 == index) {
								groupList += "naInitiatorGroup#" + storageName + "^" + tokenHandle.nextToken();
							} else {
								groupList += "naInitiatorGroup#" + storageName + "^" + tokenHandle.nextToken() + ",";
							}
							index = index - 1;
						}
						groupList = "r:" + groupList + "\n";
					} else if (!tempString.equals("")) {
						groupList = "r:naInitiatorGroup#" + storageName + "^" + tempString + "\n";
					}
					writeHandle.write(groupList);
				} catch (Exception exception) {
					logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
					if (1 == isConnectionError(exception.toString())) {
						throw exception;
					}
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETLUNCONFIGDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Builds the initiator-group-to-LUN and LUN-type maps first, then pages through lun-get-iter.
	 * Each "lunId=" entry is rendered by lun.xsl and passed through appendLunType before it is
	 * written.
	 */
	private void writeLunConfigCmode(BufferedWriter writeHandle) throws Exception {
		try {
			populateInitiatorGroupLuns();
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("lun-get-iter");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("lun-get-iter");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				dumpApiData("lun", "lun-get-iter", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/lunGetId.xsl";
				StringWriter strWriterHandle = new StringWriter();
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
				String[] entries = strWriterHandle.toString().split("lunId=");
				for (int i = 1; i < entries.length; i++) {
					strWriterHandle.getBuffer().setLength(0);
					// Splits on any '#', so "vs###v1" gives vserver vs and volume v1.
					StringTokenizer tokenHandle = new StringTokenizer(entries[i], "###");
					String vserverName = tokenHandle.nextToken();
					String volName = tokenHandle.nextToken();
					// The whole entry text is the key into volumeUuidMap, whose keys have the
					// "vserver###volume" shape.
					String lunId = entries[i];
					String uuid = volumeUuidMap.get(lunId);
					xslFile = xslBasePath + "/cmode/lun.xsl";
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("vserver", vserverName);
					transformer.setParameter("vol", volName);
					transformer.setParameter("uuid", uuid);
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
					String output = appendLunType(strWriterHandle.toString());
					writeHandle.write(output);
				}
				xslFile = xslBasePath + "/cmode/lunNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in getLunConfigDataCMode: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Tries the lunTypeMap keys in HashMap order and uses the first whose "a:path=<lun>" text
	 * occurs past position 0 in the output. At most one a:type line is inserted.
	 */
	private String appendLunType(String output) throws Exception {
		try {
			Iterator<String> itr = lunTypeMap.keySet().iterator();
			while (itr.hasNext()) {
				String lunName = itr.next();
				if (0 < output.lastIndexOf("a:path=" + lunName)) {
					// Insert the LUN type line right after the first matching path line.
					int targetIndex = output.lastIndexOf("a:path=" + lunName) + ("a:path=" + lunName).length();
					String head = output.substring(0, targetIndex) + "\n";
					String middle = "a:type=" + lunTypeMap.get(lunName) + "\n";
					// Skips the one character after the match, because head already ends with the
					// newline. For example "a:path=L\na:x" with type A becomes
					// "a:path=L\na:type=A\na:x".
					String tail = output.substring(targetIndex + 1, output.length());
					output = head + middle + tail;
					break;
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in appendLunType: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
		return (output);
	}
	
	/**
	 * Reads igroup-get-iter and, for each group already in initiatorGroupLuns, adds the group's
	 * type to every LUN in that group. It depends on populateInitiatorGroupLuns having filled that
	 * map.
	 */
	private void populateLunTypeMap() throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("igroup-get-iter");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("LUN", "igroup-get-iter", xmlOut.toString());
			String xslFile = xslBasePath + "/cmode/lunType.xsl";
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			String[] entries = xslOutput.toString().split("initiatorGroup=");
			for (int i = 1; i < entries.length; i++) {
				String name = entries[i];
				StringTokenizer tokenHandle = new StringTokenizer(name, "#");
				String groupName = tokenHandle.nextToken();
				if (true == initiatorGroupLuns.containsKey(groupName)) {
					String allLuns = initiatorGroupLuns.get(groupName);
					String variable = tokenHandle.nextToken();
					StringTokenizer lunTokens = new StringTokenizer(allLuns, ",");
					while (true == lunTokens.hasMoreTokens()) {
						String lunName = lunTokens.nextToken();
						String type = variable;
						// Types are prepended. A LUN in group g1 of type A and then g2 of type B
						// ends with "B,A".
						if (true == lunTypeMap.containsKey(lunName)) {
							type += "," + lunTypeMap.get(lunName);
						}
						lunTypeMap.put(lunName, type);
					}
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in populateLunToTypeMap: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Builds group to LUN lists from a single lun-map-get-iter response. Entries of the form
	 * "initiatorGroup=g#lun" are merged, so g#l1 followed by g#l2 gives "l2,l1".
	 */
	private void populateInitiatorGroupLuns() throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("lun-map-get-iter");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("LUN", "lun-map-get-iter", xmlOut.toString());
			String xslFile = xslBasePath + "/cmode/lunInitiatorGroup.xsl";
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			String[] entries = xslOutput.toString().split("initiatorGroup=");
			for (int i = 1; i < entries.length; i++) {
				String name = entries[i];
				StringTokenizer tokenHandle = new StringTokenizer(name, "#");
				String groupName = tokenHandle.nextToken();
				String variable = tokenHandle.nextToken();
				if (true == initiatorGroupLuns.containsKey(groupName)) {
					variable += "," + initiatorGroupLuns.get(groupName);
				}
				initiatorGroupLuns.put(groupName, variable);
			}
			// Runs last so that every group's full LUN list exists before types are assigned to
			// its LUNs.
			populateLunTypeMap();
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "[%s] [%s] Exception in populateInitiatorGroupToLunMap: %s", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Writes FCP adapter initiators from one unpaged call. Any failure drops the section, and only
	 * a connection error aborts the snapshot.
	 */
	private void writeFcpConfig(BufferedWriter writeHandle) throws Exception {
		NaElement xmlOut = null;
		NaElement xmlIn = null;
		try {
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("fcp-adapter-initiators-list-info");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("Fcp", "fcp-adapter-initiators-list-info", xmlOut.toString());
			String xslFile = xslBasePath + "/fcpInitiator.xsl";
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("system", storageName);
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			writeHandle.write(xslOutput.toString());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETFCPLUNCONFIGDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Writes iSCSI sessions the same way, from one unpaged call rendered by iscsiInitiator.xsl.
	 */
	private void writeIscsiConfig(BufferedWriter writeHandle) throws Exception {
		NaElement xmlOut = null;
		NaElement xmlIn = null;
		try {
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("iscsi-session-list-info");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("Iscsi", "iscsi-session-list-info", xmlOut.toString());
			String xslFile = xslBasePath + "/iscsiInitiator.xsl";
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("system", storageName);
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			writeHandle.write(xslOutput.toString());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETISCSILUNDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Writes one naInitiatorGroup record per group collected during writeLunPathConfig, linked to
	 * naSystem. The map is empty unless that writer ran earlier in the same cycle.
	 */
	private void writeInitiatorGroupData(BufferedWriter writeHandle) throws Exception {
		for (String groupName : initiatorGroupInfoMap.keySet()) {
			// The Java text "\\^" is the two characters '\' and '^', so either one splits.
			// "os^iqn" gives os and iqn, and a value without '^' leaves the initiator empty.
			StringTokenizer tokenHandle = new StringTokenizer(initiatorGroupInfoMap.get(groupName), "\\^");
			String os = tokenHandle.nextToken();
			String iqn = "";
			if (true == tokenHandle.hasMoreTokens()) {
				iqn = tokenHandle.nextToken();
			}
			String head = "R:naInitiatorGroup#" + storageName + "^" + groupName + "\n";
			head = head + "a:name=" + storageName + "^" + groupName + "\n";
			head = head + "a:osType=" + os + "\n";
			head = head + "a:initiator=" + iqn + "\n";
			head = head + "r:naSystem#" + storageName + "\n";
			try {
				writeHandle.write(head);
			} catch (IOException exception) {
				logConfig(LogLevel.ERROR, "Exception in getInitiatorGroupData() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				if (1 == isConnectionError(exception.toString())) {
					throw exception;
				}
			}
		}
	}
	
	/**
	 * Queries the LUN's mappings and parses two stylesheet outputs. Types and groups come from
	 * "initiator=" entries, and group info from "initiatorGroupInfo=name#rest" entries, which are
	 * stored in initiatorGroupInfoMap. The result is "types#groups".
	 */
	private String getLunInitiatorType(String path) throws Exception {
		String types = "";
		String groups = "";
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			StringWriter initiatorGroupOutput = new StringWriter();
			xmlIn = new NaElement("lun-map-list-info");
			xmlIn.addNewChild("path", path);
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("lun", "lun-map-list-info path " + path, xmlOut.toString());
			String xslFile = xslBasePath + "/lunType.xsl";
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("system", storageName);
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			xslFile = xslBasePath + "/initiatorGroup.xsl";
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("system", storageName);
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(initiatorGroupOutput));
			String[] entries = xslOutput.toString().split("initiator=");
			boolean firstType = true;
			boolean firstGroup = true;
			for (int i = 1; i < entries.length; i++) {
				String name = entries[i];
				StringTokenizer tokenHandle = new StringTokenizer(name, "#");
				if (true == tokenHandle.hasMoreTokens()) {
					String type = tokenHandle.nextToken();
					if (true == firstType) {
						types = type;
						firstType = false;
					} else if (false == types.contains(type)) {
						types += "," + type;
					}
				}
				if (true == tokenHandle.hasMoreTokens()) {
					name = tokenHandle.nextToken();
					// The final character of the second token is removed, so a token of length n
					// contributes n - 1 characters.
					name = name.substring(0, name.length() - 1);
					if (true == firstGroup) {
						groups = name;
						firstGroup = false;
					} else {
						groups += "," + name;
					}
				}
			}
			entries = initiatorGroupOutput.toString().split("initiatorGroupInfo=");
			for (int i = 1; i < entries.length; i++) {
				StringTokenizer tokenHandle = new StringTokenizer(entries[i], "#");
				String name = tokenHandle.nextToken();
				String variable = tokenHandle.nextToken();
				initiatorGroupInfoMap.put(name, variable);
			}
			// No type at all becomes "Unknown", so callers always get a first token before the
			// '#'.
			if (true == types.isEmpty()) {
				types = "Unknown";
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETLUNINITIATORTYPE_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
		return (types + "#" + groups);
	}
	
	/**
	 * Writes one vFiler record through a connection tunneled to that vFiler. vFiler.xsl runs with
	 * step "pre" and "post" around the CIFS configuration output, so the CIFS section sits inside
	 * the vFiler record.
	 */
	private void writeVfilerData(BufferedWriter writeHandle, String vfilerName) throws Exception {
		try {
			String fileCounts = "";
			// Quota-derived file counts exist only if populateQuotaMaps ran earlier in this cycle;
			// otherwise noOfFile is empty.
			if (true == vfilerFileCounts.containsKey(vfilerName)) {
				fileCounts = String.valueOf(vfilerFileCounts.get(vfilerName));
			}
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			// Same settings as netServer, plus vFiler tunneling. A new connection object is built
			// on each call.
			NaServer vhandle = new NaServer(filerAddress, apiMajorVersion, apiMinorVersion);
			vhandle.setStyle(1);
			vhandle.setTransportType(2);
			vhandle.setPort(443);
			vhandle.setAdminUser(username, password);
			vhandle.setVfilerTunneling(vfilerName);
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("vfiler-list-info");
			xmlIn.addNewChild("vfiler", vfilerName);
			try {
				xmlOut = vhandle.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("vFiler", "vfiler-list-info vfiler " + vfilerName, xmlOut.toString());
			String xslFile = xslBasePath + "/vFiler.xsl";
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("system", storageName);
			transformer.setParameter("step", "pre");
			transformer.setParameter("noOfFile", fileCounts);
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			xmlIn = new NaElement("cifs-list-config");
			try {
				NaElement cifsOut = vhandle.invokeElem(xmlIn);
				dumpApiData("vFiler", "cifs-list-config", cifsOut.toString());
				dumpApiData("cifs", "cifs-list-config", cifsOut.toString());
				xslFile = xslBasePath + "/cifsConfig.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.setParameter("system", storageName);
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(cifsOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			} catch (Exception exception) {
				// A CIFS failure leaves only the pre and post parts.
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
			}
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslBasePath + "/vFiler.xsl"));
			transformer.setParameter("system", storageName);
			transformer.setParameter("step", "post");
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			writeHandle.write(xslOutput.toString());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETVFILERDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Runs the Perl script in Cifs_Data mode, then parses its dump file into naCifsShare records.
	 * A non-zero exit code returns without writing anything.
	 */
	private void writeCifsShareData(BufferedWriter writeHandle) throws Exception {
		try {
			String netAppBin = AppProperties.get("NetApp.runtime.location");
			String cmd = "perl " + netAppBin + "/" + scriptName + " " + filerAddress + " " + "Cifs_Data";
			logConfig(LogLevel.INFO, "Executing command: [perl " + netAppBin + "/" + scriptName + " " + filerAddress + " " + "Cifs_Data" + "].");
			BufferedReader cliDataReader = null;
			try {
				int exitVal = runCommand(cmd);
				if (0 != exitVal) {
					logConfig(LogLevel.WARNING, "Error while executing command. Command: [perl " + netAppBin + "/" + scriptName + " " + filerAddress + " " + "Cifs_Data" + "].");
					return;
				}
				logConfig(LogLevel.INFO, "Successfully executed command.");
				// This path comes from the RootDrive application property, while the rest of the
				// class builds paths from the rootDrive field read through perfContext.
				String netAppCliDataFileLocation = AppProperties.get("RootDrive") + "/" + siteName + "/NetApp_" + filerAddress + "/cli_data/cifsRawData.dump";
				String line = "";
				logConfig(LogLevel.INFO, "Opening CIFS CLI data file: [" + netAppCliDataFileLocation + "].");
				cliDataReader = new BufferedReader(new FileReader(netAppCliDataFileLocation));
				boolean inShareList = false;
				String mountPoint = null;
				String vfilerName = "vfiler0";
				HashMap<String, String> shareToVolPath = new HashMap<String, String>();
				HashMap<String, String> shareToPermission = new HashMap<String, String>();
				Pattern permissionPattern = Pattern.compile("^(\\s+)(.+)(\\s*)$");
				Pattern sharePattern = Pattern.compile("^(.+)(\\s+)/(.*)$");
				// "=====" starts a vFiler section, "----" starts its share list, "Output end" closes it.
				while (null != (line = cliDataReader.readLine())) {
					// Both matchers are built for every line, but only the branch reached below
					// uses them.
					Matcher permissionMatcher = permissionPattern.matcher(line);
					Matcher shareMatcher = sharePattern.matcher(line);
					// "===== name" switches the vFiler, which starts as vfiler0 until the first
					// such line.
					if (true == line.startsWith("===== ")) {
						vfilerName = line.substring("===== ".length());
					} else if (true == line.startsWith("---- ")) {
						inShareList = true;
					} else if (true == line.startsWith("Output end")) {
						Iterator<String> itrShareToVolPath = shareToVolPath.keySet().iterator();
						while (itrShareToVolPath.hasNext()) {
							String share = itrShareToVolPath.next();
							String volumePath = shareToVolPath.get(share);
							Iterator<String> itrShareToPermission = shareToPermission.keySet().iterator();
							while (itrShareToPermission.hasNext()) {
								String key = itrShareToPermission.next();
								if (true == share.equals(key)) {
									String head = "R:naCifsShare#" + storageName + "^" + vfilerName + "-" + share + "\n";
									head += "a:name=" + storageName + "^" + share + "\n";
									head += "a:mountPoint=" + volumePath + "\n";
									String permission = shareToPermission.get(key);
									head += "a:sharePermission=" + permission + "\n";
									head += "r:naVFiler#" + storageName + "^" + vfilerName + "\n";
									writeHandle.write(head);
									break;
								}
							}
						}
						shareToVolPath.clear();
						shareToPermission.clear();
						inShareList = false;
					} else if (false == inShareList) {
						continue;
					} else if (true == permissionMatcher.matches()) {
						String permission = permissionMatcher.group(2).replaceAll("\\s+$", "");
						if (!permission.isEmpty()) {
							// Permissions are prepended: a first line P1 and a second P2 give
							// "P2,P1".
							if (shareToPermission.containsKey(mountPoint)) {
								permission += "," + shareToPermission.get(mountPoint);
							}
							shareToPermission.put(mountPoint, permission);
						}
					} else if (true == shareMatcher.matches()) {
						mountPoint = shareMatcher.group(1).replaceAll("\\s+$", "");
						String serverPath = ("/" + shareMatcher.group(3)).replaceAll("\\s+$", "");
						StringTokenizer localTokenizer = new StringTokenizer(serverPath, " ");
						String volumePath = localTokenizer.nextToken();
						shareToVolPath.put(mountPoint, volumePath);
					}
				}
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception raised. Message: [" + exception.getMessage() + "].");
				throw exception;
			} finally {
				if (null != cliDataReader) {
					cliDataReader.close();
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETCIFSSHAREDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Two passes over snapmirror-get-status. The list pass (isList "true") yields
	 * "destinationLocation=" entries; each location is then queried again and rendered with isList
	 * "false" and its schedule.
	 */
	private void writeSnapMirrorData(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("snapmirror-get-status");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("snapMirror", "snapmirror-get-status", xmlOut.toString());
			String xslFile = xslBasePath + "/snapMirrorInfo.xsl";
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("system", storageName);
			transformer.setParameter("isList", "true");
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			String[] entries = xslOutput.toString().split("destinationLocation=");
			StringWriter strWriterHandle = new StringWriter();
			for (int i = 1; i < entries.length; i++) {
				strWriterHandle.getBuffer().setLength(0);
				xmlIn = new NaElement("snapmirror-get-status");
				xmlIn.addNewChild("location", entries[i]);
				try {
					xmlOut = netServer.invokeElem(xmlIn);
					dumpApiData("snapMirror", "snapmirror-get-status location " + entries[i], xmlOut.toString());
					String infoXslFile = xslBasePath + "/snapMirrorInfo.xsl";
					String schedule = getSnapMirrorSchedule(entries[i]);
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(infoXslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("schedule", schedule);
					transformer.setParameter("isList", "false");
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
					writeHandle.write(strWriterHandle.toString());
				} catch (Exception exception) {
					logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
					if (1 == isConnectionError(exception.toString())) {
						throw exception;
					}
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETSNAPMIRRORDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Returns the rendered snapmirror-list-schedule output for one destination, or "" when the
	 * input is null. Every failure is swallowed, so schedule errors never abort the snapshot.
	 */
	private String getSnapMirrorSchedule(String volumePath) {
		String schedule = "";
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			if (null == volumePath) {
				logConfig(LogLevel.ERROR, "The input parameter to getSnapMirroredVolumeSchedule() is found empty.");
				return schedule;
			}
			StringWriter strWriterHandle = new StringWriter();
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			xmlIn = new NaElement("snapmirror-list-schedule");
			xmlIn.addNewChild("destination-location", volumePath);
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("snapMirror", "snapmirror-list-schedule destination-location " + volumePath, xmlOut.toString());
			String xslFile = xslBasePath + "/snapMirrorSchedule.xsl";
			Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
			schedule = strWriterHandle.toString();
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETSNAPMIRROREDVOLUMESCHEDULE_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
		}
		return (schedule);
	}
	
	/**
	 * Lists SnapVault source paths, then renders each path's relationship status with schedules
	 * and retentions from the volume's snapshot schedule.
	 */
	private void writeSnapVaultData(BufferedWriter writeHandle) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("snapvault-primary-destinations-list-info");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("snapVault", "snapvault-primary-destinations-list-info", xmlOut.toString());
			String xslFile = xslBasePath + "/snapVaultSourceList.xsl";
			transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("system", storageName);
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			String[] entries = xslOutput.toString().split("sourcePath=");
			StringWriter strWriterHandle = new StringWriter();
			for (int i = 1; i < entries.length; i++) {
				strWriterHandle.getBuffer().setLength(0);
				String sourcePath = entries[i];
				// Trailing slashes are removed before the call: "/vol/v1/q/" becomes "/vol/v1/q".
				sourcePath = sourcePath.replaceAll("/*$", "");
				xmlIn = new NaElement("snapvault-primary-get-relationship-status");
				xmlIn.addNewChild("system-path", sourcePath);
				try {
					xmlOut = netServer.invokeElem(xmlIn);
					dumpApiData("snapvault", "snapvault-primary-get-relationship-status " + entries[i], xmlOut.toString());
					String infoXslFile = xslBasePath + "/snapVaultInfo.xsl";
					String name = entries[i];
					// "/vol/v1/q" splits into "", "vol", "v1", "q", so element 2 is the volume
					// name. Fewer than three parts only logs an error.
					String[] pathParts = name.split("/");
					if (3 > pathParts.length) {
						logConfig(LogLevel.ERROR, "sourcePath name is not valid. Name: [" + name + "].");
					} else {
						String snapVaultSchedule = getSnapVaultSchedule(pathParts[2]);
						logConfig(LogLevel.INFO, "snapVaultSchedule = " + snapVaultSchedule);
						// For example "schedule=h,6schedule=d,2" gives schedule "h,d" and
						// retention "6,2". An entry without a comma makes the array access fail,
						// which skips this path.
						String[] schedules = snapVaultSchedule.split("schedule=");
						String retention = "";
						String schedule = "";
						for (int k = 1; k < schedules.length; k++) {
							String[] scheduleFields = schedules[k].split(",");
							if (1 == k) {
								schedule = scheduleFields[0];
								retention = scheduleFields[1];
							} else {
								schedule += "," + scheduleFields[0];
								retention += "," + scheduleFields[1];
							}
						}
						transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(infoXslFile));
						transformer.setParameter("system", storageName);
						transformer.setParameter("schedule", schedule);
						transformer.setParameter("retention", retention);
						transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
						writeHandle.write(strWriterHandle.toString());
					}
				} catch (Exception exception) {
					logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
					if (1 == isConnectionError(exception.toString())) {
						throw exception;
					}
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETSNAPVAULTDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Returns the rendered snapshot schedule list for one volume, or "" on null input or any
	 * failure.
	 */
	private String getSnapVaultSchedule(String volumePath) {
		String schedule = "";
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			if (null == volumePath) {
				logConfig(LogLevel.ERROR, "The input parameter to getSnapVaultSchedule() is found empty.");
				return schedule;
			}
			StringWriter strWriterHandle = new StringWriter();
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			xmlIn = new NaElement("snapvault-primary-snapshot-schedule-list-info");
			xmlIn.addNewChild("volume-name", volumePath);
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("snapVault", "snapvault-primary-snapshot-schedule-list-info " + volumePath, xmlOut.toString());
			String xslFile = xslBasePath + "/snapVaultSchedule.xsl";
			Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
			schedule = strWriterHandle.toString();
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETSNAPVAULTSCHEDULE_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
		}
		return (schedule);
	}
	
	/**
	 * Runs the Perl script in All_Raw_Data mode and, on exit code 0, archives its output with
	 * processCliData. A non-zero exit only logs a warning.
	 */
	private void collectNetAppCliData() throws Exception {
		try {
			String netAppBin = AppProperties.get("NetApp.runtime.location");
			String cmd = "perl " + netAppBin + "/" + scriptName + " " + filerAddress + " " + "All_Raw_Data";
			logConfig(LogLevel.INFO, "Executing command: [perl " + netAppBin + "/" + scriptName + " " + filerAddress + " " + "All_Raw_Data" + "].");
			try {
				int exitVal = runCommand(cmd);
				if (0 != exitVal) {
					logConfig(LogLevel.WARNING, "Error while executing the command. Command: [perl " + netAppBin + "/" + scriptName + " " + filerAddress + " " + "All_Raw_Data" + "].");
					return;
				}
				logConfig(LogLevel.INFO, "Successfully executed command.");
				processCliData();
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception raised. Message: [" + exception.getMessage() + "].");
				throw exception;
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETNETAPPCLIDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Writes the NFS export rules of one vFiler, read through a tunneled connection and rendered
	 * with the vFiler name as a parameter.
	 */
	private void writeNfsExportData(BufferedWriter writeHandle, String vfilerName) throws Exception {
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			NaServer vhandle = new NaServer(filerAddress, apiMajorVersion, apiMinorVersion);
			vhandle.setStyle(1);
			vhandle.setTransportType(2);
			vhandle.setPort(443);
			vhandle.setAdminUser(username, password);
			vhandle.setVfilerTunneling(vfilerName);
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("nfs-exportfs-list-rules");
			try {
				xmlOut = vhandle.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("nfs", "nfs-exportfs-list-rules", xmlOut.toString());
			String xslFile = xslBasePath + "/nfs.xsl";
			Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.setParameter("system", storageName);
			transformer.setParameter("vfiler", vfilerName);
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			writeHandle.write(xslOutput.toString());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETNFSSHAREDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Clears the list first and fills it with the "name=" entries of vfiler-list-info. A
	 * non-connection failure leaves it empty.
	 */
	private void listVfilers(List<String> vfilerList) throws Exception {
		try {
			vfilerList.clear();
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("vfiler-list-info");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("vFiler", "vfiler-list-info", xmlOut.toString());
			String xslFile = xslBasePath + "/vFilerList.xsl";
			Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			String[] entries = xslOutput.toString().split("name=");
			for (int i = 1; i < entries.length; i++) {
				vfilerList.add(entries[i]);
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETVFILERLIST_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Archives every finished snapshot in configFolder, including any left by earlier cycles. Each
	 * matching file is moved into temp, zipped alone into an archive named with its time stamp,
	 * optionally encrypted, and moved to rootDrive/data with a one-line catalog file.
	 */
	private void processConfOutput() throws Exception {
		try {
			String targetArchiveName = "";
			String finalCatalogFolderName = "";
			File folder = new File(configFolder);
			File[] listOfFiles = folder.listFiles();
			String startWithPattern = siteName + "_" + filerAddress + "_snapshot_";
			String endWithPattern = version + ".txt";
			String tempFolder = configFolder + "/" + "temp";
			for (int i = 0; i < listOfFiles.length; i++) {
				// Status and the completed flag are reset for every folder entry, matching or not.
				updateStatus("PADUL_ARCHIVING_DATA", false, probeConfig);
				setCompleted(false);
				targetArchiveName = "";
				finalCatalogFolderName = "";
				logConfig(LogLevel.INFO, "Current file name: [" + listOfFiles[i].getName() + "].");
				if ((false == listOfFiles[i].getName().startsWith(startWithPattern, 0)) || (false == listOfFiles[i].getName().endsWith(endWithPattern))) {
					continue;
				}
				logConfig(LogLevel.INFO, "Found correct file: [" + listOfFiles[i].getName() + "].");
				File checkTemp = new File(tempFolder);
				if (false == checkTemp.exists()) {
					checkTemp.mkdirs();
					logConfig(LogLevel.INFO, "Created folder: [" + tempFolder + "].");
				}
				FileUtils.moveFile(new File(configFolder + "/" + listOfFiles[i].getName()), new File(tempFolder + "/" + listOfFiles[i].getName()));
				logConfig(LogLevel.INFO, "Moved file [" + listOfFiles[i].getName() + "] to [" + tempFolder + "] folder.");
				String finalDataLocation = rootDrive + "/" + "data";
				String timeStamp = extractTimestamp(listOfFiles[i].getName(), "snapshot");
				// The early exits of extractTimestamp return the literal "", which this identity
				// check recognizes. The staged file is then discarded with the temp folder.
				if ("" == timeStamp) {
					logConfig(LogLevel.ERROR, "Error while fetching time stamp from file name. File Name: [" + listOfFiles[i].getName() + "].");
					File tempFolderHandle = new File(tempFolder);
					if (true == tempFolderHandle.exists()) {
						FileUtils.deleteDirectory(new File(tempFolder));
					}
					continue;
				}
				// For example "Conf<time>_<encoded S_F>_NetApp.zip", written beside the per-site
				// folders.
				targetArchiveName = "Conf" + timeStamp + "_" + CryptoUtils.encodeName(siteName + "_" + filerAddress) + "_NetApp.zip";
				String targetArchiveLocation = rootDrive + "/" + siteName + "/NetApp_" + filerAddress;
				try {
					ConfigLoader.zipDirectory(targetArchiveLocation + "/" + targetArchiveName, tempFolder, false);
					logConfig(LogLevel.INFO, "Zipped [" + tempFolder + "] into [" + targetArchiveLocation + "/" + targetArchiveName + "].");
					// The temp folder is deleted after each zip, so every archive holds exactly
					// one snapshot.
					FileUtils.deleteDirectory(new File(tempFolder));
					logConfig(LogLevel.INFO, "Deleted [" + tempFolder + "].");
				} catch (Exception exception) {
					Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_%S_IN_ZIPUTIL", new Object[] { siteName, filerAddress, exception.toString() });
					throw exception;
				}
				updateStatus("PADUL_ENCRYPTING_DATA", false, probeConfig);
				File finalDataLocationHandle = new File(finalDataLocation);
				if (false == finalDataLocationHandle.exists()) {
					finalDataLocationHandle.mkdirs();
					logConfig(LogLevel.INFO, "Created final data folder. Path = [" + finalDataLocation + "].");
				}
				// When enabled, which is the default, only the .enc file survives and the catalog
				// names it.
				if (true == AppProperties.getBoolean("import.decrypt.raw.data.files", true)) {
					CryptoUtils.encryptFile(targetArchiveLocation + "/" + targetArchiveName, targetArchiveLocation + "/" + targetArchiveName + ".enc");
					File plainArchive = new File(targetArchiveLocation + "/" + targetArchiveName);
					plainArchive.delete();
					targetArchiveName = targetArchiveName + ".enc";
				}
				FileUtils.moveFile(new File(targetArchiveLocation + "/" + targetArchiveName), new File(finalDataLocation + "/" + targetArchiveName));
				logConfig(LogLevel.INFO, "Moved file [" + targetArchiveName + "] to [" + finalDataLocation + "] folder.");
				// The catalog name uses the current UTC time, not the snapshot's own time stamp.
				finalCatalogFolderName = finalDataLocation + "/ListOfFiles" + ConfigLoader.getTime(TimeZone.getTimeZone("UTC")) + "_" + CryptoUtils.encodeName(siteName + "_" + filerAddress) + "_NetApp_Conf.txt";
				BufferedWriter catalogWriter = new BufferedWriter(new FileWriter(finalCatalogFolderName));
				logConfig(LogLevel.INFO, "Created catalog file: [" + finalCatalogFolderName + "].");
				catalogWriter.write(targetArchiveName);
				catalogWriter.newLine();
				catalogWriter.close();
				setCompleted(true);
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_PROCESSCONFOUTPUT_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			throw exception;
		}
	}
	
	/**
	 * Reads all settings, creates the config and API-dump folders, decrypts the password,
	 * configures netServer and loads the extra resource list. Any failure, including a non-numeric
	 * interval or version, is rethrown and ends run.
	 */
	private void initConfig() throws NaAuthenticationException, NaAPIFailedException, NaProtocolException, IOException, Exception {
		try {
			rootDrive = perfContext.getPerfConfigVal("RootDrive", "C:");
			logConfig(LogLevel.INFO, "Root drive = [" + rootDrive + "].");
			siteName = perfContext.getPerfConfigVal("SiteName", "");
			logConfig(LogLevel.INFO, "Site name = [" + siteName + "].");
			xslBasePath = perfContext.getPerfConfigVal("conf.netapp.folder", "");
			logConfig(LogLevel.INFO, "XSL file base path = [" + xslBasePath + "].");
			fullSnapshotInterval = Integer.parseInt(perfContext.getPerfConfigVal("FullSnapshotInterval", "20"));
			logConfig(LogLevel.INFO, "Full snapshot interval = [" + fullSnapshotInterval + "].");
			logConfig(LogLevel.INFO, "Probe version = [" + version + "].");
			apiMajorVersion = Integer.parseInt(perfContext.getPerfConfigVal("NetAppMajorVersion", "1"));
			logConfig(LogLevel.INFO, "NetApp API Major version = [" + apiMajorVersion + "].");
			apiMinorVersion = Integer.parseInt(perfContext.getPerfConfigVal("NetAppMinorVersion", "7"));
			logConfig(LogLevel.INFO, "NetApp API Minor version = [" + apiMinorVersion + "].");
			filerAddress = perfContext.getPerfConfigVal("Filer", "");
			logConfig(LogLevel.INFO, "NetApp Storage IP = [" + filerAddress + "].");
			String configFolderName = perfContext.getPerfConfigVal("ConfigFolderName", "Configuration");
			// For example root/S/NetApp_F/Configuration with the default folder name.
			configFolder = rootDrive + "/" + siteName + "/NetApp_" + filerAddress + "/" + configFolderName;
			logConfig(LogLevel.INFO, "Config folder path = [" + configFolder + "].");
			File folder = new File(configFolder);
			folder.mkdirs();
			logConfig(LogLevel.INFO, "Created conf folder. Path = [" + configFolder + "].");
			ontapApiDataFolder = rootDrive + "/" + siteName + "/" + "NetApp_" + filerAddress + "/ontap_api_data";
			folder = new File(ontapApiDataFolder);
			folder.mkdirs();
			logConfig(LogLevel.INFO, "Created ontapApiData folder: [" + ontapApiDataFolder + "].");
			username = perfContext.getPerfConfigVal("Username", "");
			logConfig(LogLevel.INFO, "NetApp login user = [" + username + "].");
			password = perfContext.getPerfConfigVal("Password", "");
			password = CryptoUtils.decrypt(password);
			netServer = new NaServer(filerAddress, apiMajorVersion, apiMinorVersion);
			// Port 443 is the standard HTTPS port. The style and transport values are passed
			// through unchanged, and the per-vFiler connections repeat them.
			netServer.setStyle(1);
			netServer.setTransportType(2);
			netServer.setPort(443);
			netServer.setAdminUser(username, password);

			// An empty setting still yields one entry, because splitting "" gives a single empty
			// string. That entry is added with blank fields.
			String[] resourcesList = perfContext.getPerfConfigVal("NetAppResource", "").split(",");
			int i;
			for (i = 0; i < resourcesList.length; i++) {
				String resourceName = resourcesList[i].trim();
				String command = perfContext.getPerfConfigVal("NetAppResource." + resourceName + ".command", "");
				String xslFile = perfContext.getPerfConfigVal("NetAppResource." + resourceName + ".xslFile", "");
				String argName = perfContext.getPerfConfigVal("NetAppResource." + resourceName + ".argName", "");
				String argValue = perfContext.getPerfConfigVal("NetAppResource." + resourceName + ".argValue", "");
				String mode = perfContext.getPerfConfigVal("NetAppResource." + resourceName + ".mode", "");
				resources.add(new ResourceInfo(resourceName, command, xslFile, argName, argValue, mode));
				logConfig(LogLevel.INFO, "Found resource info. Resource name: [" + resourceName + "]. Cmd: [" + command + "]. XSL file: [" + xslFile + "]. Arg name: [" + argName + "]. Arg Value: [" + argValue + "]. NetApp Mode: [" + mode + "].");
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_DOINIT_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			throw exception;
		}
	}

	/**
	 * Sets the flag that the loop in run reads on each pass.
	 */
	public void setShutdownRequested() {
		Logger.log(LogCategory.PROBE, "PRBLI_[%S]_[%S]_ENTERED_IN_SETSHUTDOWNREQUESTED().", new Object[] { siteName, filerAddress });
		shutdownRequested = true;
	}

	public boolean isShutdownRequested() {
		return (shutdownRequested);
	}

	public void setCompleted(boolean isCompleted) {
		completed = isCompleted;
	}

	public boolean isCompleted() {
		return (completed);
	}

	/**
	 * Returns this same instance, whatever arguments are given.
	 */
	public ProbeBase createProbe(ConfigLoader configLoader, ProbeConfig probeConfig) {
		return this;
	}

	/**
	 * Starts the command, waits for it and returns its exit code.
	 */
	private int runCommand(String cmd) throws Exception {
		Process process;
		try {
			// The command is split on whitespace into arguments. Output and error are merged and
			// discarded, so the child cannot block on a full output pipe.
			process = new ProcessBuilder(cmd.split("\\s+")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// Closing the child's input gives the script an immediate end of input.
			process.getOutputStream().close();
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_EXECUTECOMMAND_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			throw exception;
		}
		// waitFor blocks the probe thread until the script exits.
		return (process.waitFor());
	}
	
	/**
	 * Packages the CLI script's finished files, those named S_F_customdata_... and ending in
	 * ".txt.DONE". Each is renamed without .DONE, staged, zipped, optionally encrypted and moved
	 * to rootDrive/data with a catalog.
	 */
	private void processCliData() throws Exception {
		try {
			String targetArchiveName = "";
			String finalCatalogFolderName = "";
			String cliDataLocation = rootDrive + "/" + siteName + "/" + "NetApp_" + filerAddress + "/cli_data";
			logConfig(LogLevel.INFO, "NetApp CLI data path: [" + cliDataLocation + "].");
			File dataLocationHandle = new File(cliDataLocation);
			File[] listOfFiles = dataLocationHandle.listFiles();
			String startWithPattern = siteName + "_" + filerAddress + "_customdata_";
			String endWithPattern = ".txt.DONE";
			String tempFolder = configFolder + "/" + "temp";
			for (int i = 0; i < listOfFiles.length; i++) {
				logConfig(LogLevel.INFO, "Current file name: [" + listOfFiles[i].getName() + "].");
				if ((false == listOfFiles[i].getName().startsWith(startWithPattern, 0)) || (false == listOfFiles[i].getName().endsWith(endWithPattern))) {
					continue;
				}
				logConfig(LogLevel.INFO, "Found correct file: [" + listOfFiles[i].getName() + "].");
				File checkTemp = new File(tempFolder);
				if (false == checkTemp.exists()) {
					checkTemp.mkdirs();
					logConfig(LogLevel.INFO, "Created folder: [" + tempFolder + "].");
				}
				// "x.txt.DONE" becomes "x.txt", which also makes extractTimestamp's ".txt" check
				// pass.
				String targetTxtFileName = listOfFiles[i].getName().substring(0, listOfFiles[i].getName().indexOf(".DONE"));
				FileUtils.moveFile(new File(cliDataLocation + "/" + listOfFiles[i].getName()), new File(cliDataLocation + "/" + targetTxtFileName));
				logConfig(LogLevel.INFO, "Renamed [" + listOfFiles[i].getName() + "] to [" + targetTxtFileName + "].");
				FileUtils.moveFile(new File(cliDataLocation + "/" + targetTxtFileName), new File(tempFolder + "/" + targetTxtFileName));
				logConfig(LogLevel.INFO, "Moved file [" + targetTxtFileName + "] to [" + tempFolder + "] folder.");
				String finalDataLocation = rootDrive + "/" + "data";
				// The name must also contain "_10.txt" after the marker. If it does not, the
				// substring call throws and the exception propagates out of this method.
				String timeStamp = extractTimestamp(targetTxtFileName, "customdata");
				if ("" == timeStamp) {
					logConfig(LogLevel.ERROR, "Error while fetching time stamp from file name. File Name: [" + targetTxtFileName + "].");
					File tempFolderHandle = new File(tempFolder);
					if (true == tempFolderHandle.exists()) {
						FileUtils.deleteDirectory(new File(tempFolder));
					}
					continue;
				}
				targetArchiveName = "ProbeCustomData" + timeStamp + "_" + CryptoUtils.encodeName(siteName + "_" + filerAddress) + "_NetApp.zip";
				String targetArchiveLocation = rootDrive + "/" + siteName + "/" + "NetApp_" + filerAddress;
				try {
					ConfigLoader.zipDirectory(targetArchiveLocation + "/" + targetArchiveName, tempFolder, false);
					logConfig(LogLevel.INFO, "Zipped [" + tempFolder + "] into [" + targetArchiveLocation + "/" + targetArchiveName + "].");
					FileUtils.deleteDirectory(new File(tempFolder));
					logConfig(LogLevel.INFO, "Deleted [" + tempFolder + "].");
				} catch (Exception exception) {
					Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_%S_IN_ZIPUTIL", new Object[] { siteName, filerAddress, exception.toString() });
					throw exception;
				}
				updateStatus("PADUL_ENCRYPTING_DATA", false, probeConfig);
				File finalDataLocationHandle = new File(finalDataLocation);
				if (false == finalDataLocationHandle.exists()) {
					finalDataLocationHandle.mkdirs();
					logConfig(LogLevel.INFO, "Created final data folder. Path = [" + finalDataLocation + "].");
				}
				if (true == AppProperties.getBoolean("import.decrypt.raw.data.files", true)) {
					CryptoUtils.encryptFile(targetArchiveLocation + "/" + targetArchiveName, targetArchiveLocation + "/" + targetArchiveName + ".enc");
					File plainArchive = new File(targetArchiveLocation + "/" + targetArchiveName);
					plainArchive.delete();
					targetArchiveName = targetArchiveName + ".enc";
				}
				FileUtils.moveFile(new File(targetArchiveLocation + "/" + targetArchiveName), new File(finalDataLocation + "/" + targetArchiveName));
				logConfig(LogLevel.INFO, "Moved file [" + targetArchiveName + "] to [" + finalDataLocation + "] folder.");
				// Unlike processConfOutput, the catalog name here reuses the file's own time
				// stamp.
				finalCatalogFolderName = finalDataLocation + "/" + "ListOfFiles" + timeStamp + "_" + CryptoUtils.encodeName(siteName + "_" + filerAddress) + "_NetApp_ProbeCustomData.txt";
				BufferedWriter catalogWriter = new BufferedWriter(new FileWriter(finalCatalogFolderName));
				logConfig(LogLevel.INFO, "Created catalog file = [" + finalCatalogFolderName + "].");
				catalogWriter.write(targetArchiveName);
				catalogWriter.newLine();
				catalogWriter.close();
				Thread.sleep(1000);
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_PROCESSNETAPPCLIDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			throw exception;
		}
	}
	
	/**
	 * Cuts the text between "<marker>_" and "_<version>.txt". For example "S_F_snapshot_T_10.txt"
	 * with marker "snapshot" gives "T". It returns "" when the name is "", lacks ".txt", or has
	 * the marker missing or at position 0.
	 */
	private String extractTimestamp(String targetFileName, String whereToLook) throws Exception {
		String timeStamp = "";
		try {
			if ("" == targetFileName) {
				return ("");
			}
			int startIndex = targetFileName.lastIndexOf(whereToLook);
			if (0 >= startIndex) {
				return ("");
			}
			if (false == targetFileName.endsWith(".txt")) {
				return ("");
			}
			timeStamp = targetFileName.substring(startIndex + whereToLook.length() + 1, targetFileName.indexOf("_" + version + ".txt"));
			logConfig(LogLevel.INFO, "File Name: [" + targetFileName + "]. Time stamp: [" + timeStamp + "].");
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETFILETIMESTAMP_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			throw exception;
		}
		return (timeStamp);
	}

	/**
	 * Asks the vFiler for its root volume over a tunneled connection and compares names
	 * case-insensitively. Any failure yields false.
	 */
	private boolean isRootVolume(String volume, String vfiler) {
		boolean isRootVolume = false;
		logConfig(LogLevel.INFO, "Input Volume: [" + volume + "].");
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			NaServer vhandle = new NaServer(filerAddress, apiMajorVersion, apiMinorVersion);
			vhandle.setStyle(1);
			vhandle.setTransportType(2);
			vhandle.setPort(443);
			vhandle.setAdminUser(username, password);
			vhandle.setVfilerTunneling(vfiler);
			xmlIn = new NaElement("volume-get-root-name");
			xmlOut = vhandle.invokeElem(xmlIn);
			dumpApiData("volume", "volume-get-root-name", xmlOut.toString());
			String rootVolume = xmlOut.getChildByName("volume").getContent();
			logConfig(LogLevel.INFO, "Root Volume name: [" + rootVolume + "].");
			if (true == rootVolume.equalsIgnoreCase(volume)) {
				isRootVolume = true;
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_ISROOTVOLUME_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
		}
		return (isRootVolume);
	}

	/**
	 * Parses "vol=" entries of the form name,status[,vfiler]. "v1,online,vf1" maps v1 to vf1, and
	 * "v2,offline" maps v2 to vfiler0. Every status also goes into volumeStatusMap.
	 */
	private void loadVolumeList(Map<String, String> volumeList) throws Exception {
		try {
			volumeList.clear();
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			xmlIn = new NaElement("volume-list-info");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("volume", "volume-list-info", xmlOut.toString());
			String xslFile = xslBasePath + "/volumeList.xsl";
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			String volume = "";
			String status = "";
			String vfilerName = "";
			String[] entries = xslOutput.toString().split("vol=");
			for (int i = 1; i < entries.length; i++) {
				StringTokenizer tokenHandle = new StringTokenizer(entries[i], ",");
				int tokenCount = tokenHandle.countTokens();
				volume = tokenHandle.nextToken();
				status = tokenHandle.nextToken();
				if (3 == tokenCount) {
					vfilerName = tokenHandle.nextToken();
				} else {
					vfilerName = "vfiler0";
				}
				volumeStatusMap.put(volume, status);
				volumeList.put(volume, vfilerName);
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETVOLUMELIST_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}

	/**
	 * Empties every per-cycle map. resources, storageName, clustered and createMigrationReport are
	 * kept across cycles.
	 */
	private void cleanup() {
		volumeStatusMap.clear();
		initiatorGroupInfoMap.clear();
		vfilerFileCounts.clear();
		qtreeFileCounts.clear();
		qtreeDiskUsed.clear();
		qtreeAvgFileSize.clear();
		lunTypeMap.clear();
		aggregateNodeMap.clear();
		initiatorGroupLuns.clear();
		volumeNodeMap.clear();
		nodeUuidMap.clear();
		volumeUuidMap.clear();
		vserverAggrMap.clear();
	}
	
	/**
	 * One NetAppResource entry read by initConfig: the API command, an optional argument, the
	 * stylesheet path and the mode filter.
	 */
	class ResourceInfo {
		public String resource;
		public String cmd;
		public String xslFile;
		public String argName;
		public String argValue;
		public String mode;
		
		ResourceInfo(String resource, String cmd, String xslFile, String argName, String argValue, String mode) {
			this.resource = resource;
			this.cmd = cmd;
			this.xslFile = xslFile;
			this.argName = argName;
			this.argValue = argValue;
			this.mode = mode;
		}
	}
	
	/**
	 * Appends "cmd:", the response and a blank line to ontapApiDataFolder/<resourceName>.txt.
	 * Failures are only logged, so dumping never interrupts collection.
	 */
	private void dumpApiData(String resourceName, String cmd, String resp) {
		File apiResourceFile = new File(ontapApiDataFolder + "/" + resourceName + ".txt");
		if (!apiResourceFile.exists()) {
			try {
				apiResourceFile.createNewFile();
			} catch (IOException exception) {
				logConfig(LogLevel.ERROR, "Exception in dumpOntapApiData() call while trying to create the resource file for [" + resourceName + "]. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
			}
		}
		try {
			FileWriter resourceWriter = new FileWriter(apiResourceFile, true);
			resourceWriter.write(cmd + ":" + "\n" + resp + "\n\n");
			resourceWriter.close();
		} catch (IOException exception) {
			logConfig(LogLevel.ERROR, "Exception in dumpOntapApiData() call while trying to dump the OntapApiData in [" + resourceName + "] file. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
		}
	}
	
	/**
	 * Follows user to group to role to capabilities through three useradmin calls, matching names
	 * case-insensitively and taking the first match. It enables the migration report when the
	 * capabilities contain both "cli-" and "login-ssh".
	 */
	private void checkUserPrivileges(String username) throws Exception {
		try {
			logConfig(LogLevel.INFO, "Input user name : [" + username + "].");
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			xmlIn = new NaElement("useradmin-user-list");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("user", "useradmin-user-list", xmlOut.toString());
			String xslFile = xslBasePath + "/userToGroupList.xsl";
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			String userName = "";
			String groupName = "";
			String[] entries = xslOutput.toString().split("userInfo=");
			for (int i = 1; i < entries.length; i++) {
				// Each entry has the form "user:group", and only the second token is used as the
				// group.
				StringTokenizer tokenHandle = new StringTokenizer(entries[i], ":");
				userName = tokenHandle.nextToken();
				if (true == userName.equalsIgnoreCase(username)) {
					groupName = tokenHandle.nextToken();
					break;
				}
			}
			// Any empty link stops the check and leaves createMigrationReport unchanged.
			if ("" == groupName) {
				logConfig(LogLevel.ERROR, "Group Name for user : [" + username + "] is found empty.");
				return;
			}
			String roleName = getRoleName(groupName);
			if ("" == roleName) {
				logConfig(LogLevel.ERROR, "Role Name for group : [" + groupName + "] is found empty.");
				return;
			}
			String allowedCapability = getRoleCapability(roleName);
			if ("" == allowedCapability) {
				logConfig(LogLevel.ERROR, "Allowed capability for role [ " + roleName + " ] is found empty.");
				return;
			}
			// The CLI-based migration data needs both CLI and SSH login rights.
			if ((true == allowedCapability.contains("cli-")) && (true == allowedCapability.contains("login-ssh"))) {
				// This stays true for later cycles, since cleanup does not touch it.
				createMigrationReport = true;
			}
			logConfig(LogLevel.INFO, "Group Name : [" + groupName + "]. Role Name : [" + roleName + "]. Capability : [" + allowedCapability + "].");
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_CHECKUSERPRIVILEGES_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Returns the role of the first "groupInfo=group:role" entry whose group matches, or "" when
	 * none does or a non-connection failure occurs.
	 */
	private String getRoleName(String groupName) throws Exception {
		String roleName = "";
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			xmlIn = new NaElement("useradmin-group-list");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("group", "useradmin-group-list", xmlOut.toString());
			String xslFile = xslBasePath + "/groupToRoleList.xsl";
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			String name = "";
			String[] entries = xslOutput.toString().split("groupInfo=");
			for (int i = 1; i < entries.length; i++) {
				StringTokenizer tokenHandle = new StringTokenizer(entries[i], ":");
				name = tokenHandle.nextToken();
				if (true == name.equalsIgnoreCase(groupName)) {
					roleName = tokenHandle.nextToken();
					break;
				}
			}
			return (roleName);
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETROLENAME_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
		return (roleName);
	}
	
	/**
	 * Returns the capability text of the first "roleInfo=role:caps" entry whose role matches, or
	 * "".
	 */
	private String getRoleCapability(String roleName) throws Exception {
		String allowedCapability = "";
		try {
			NaElement xmlOut = null;
			NaElement xmlIn = null;
			xmlIn = new NaElement("useradmin-role-list");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("role", "useradmin-role-list", xmlOut.toString());
			String xslFile = xslBasePath + "/roleToAllowedCapabilities.xsl";
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			String name = "";
			String[] entries = xslOutput.toString().split("roleInfo=");
			for (int i = 1; i < entries.length; i++) {
				StringTokenizer tokenHandle = new StringTokenizer(entries[i], ":");
				name = tokenHandle.nextToken();
				if (true == name.equalsIgnoreCase(roleName)) {
					allowedCapability = tokenHandle.nextToken();
					break;
				}
			}
			return (allowedCapability);
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETROLECAPABILITY_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
		return (allowedCapability);
	}
	
	/**
	 * Parses "quota=vfiler:fileCounts:filesUsed:volume:qtree" entries, where "notFound" stands for
	 * a missing value. It sums per-vFiler and per-qtree numbers into the shared maps, then
	 * computes integer averages. Every exception is swallowed, connection errors included.
	 */
	public void populateQuotaMaps() {
		NaElement xmlOut = null;
		NaElement xmlIn = null;
		try {
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("quota-report");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("quota", "quota-report", xmlOut.toString());
			String xslFile = xslBasePath + "/quotaReport.xsl";
			Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			logConfig(LogLevel.INFO, "Quota Info : " + xslOutput.toString());
			String vfilerName = "";
			String volumeName = "";
			String qtreeName = "";
			String[] entries = xslOutput.toString().split("quota=");
			for (int i = 1; i < entries.length; i++) {
				StringTokenizer tokenHandle = new StringTokenizer(entries[i], ":");
				vfilerName = "";
				volumeName = "";
				qtreeName = "";
				String fileCounts = "";
				String filesUsed = "";
				vfilerName = tokenHandle.nextToken();
				fileCounts = tokenHandle.nextToken();
				filesUsed = tokenHandle.nextToken();
				volumeName = tokenHandle.nextToken();
				qtreeName = tokenHandle.nextToken();
				int diskUsedDecimalValue = 0;
				int fileUsedDecimalValue = 0;
				int fileCountDecimalValue = 0;
				// A "notFound" count or usage stays 0.
				if (false == fileCounts.equalsIgnoreCase("notFound")) {
					fileCountDecimalValue = Integer.parseInt(fileCounts);
				}
				if (false == filesUsed.equalsIgnoreCase("notFound")) {
					fileUsedDecimalValue = Integer.parseInt(filesUsed);
					diskUsedDecimalValue = fileUsedDecimalValue;
				}
				// Sums across entries: vFiler vf with values 10 and then 5 ends at 15.
				if (false == vfilerName.equalsIgnoreCase("notFound")) {
					if ((false == vfilerFileCounts.isEmpty()) && (true == vfilerFileCounts.containsKey(vfilerName))) {
						diskUsedDecimalValue += vfilerFileCounts.get(vfilerName);
					}
					vfilerFileCounts.put(vfilerName, diskUsedDecimalValue);
				}
				if (false == qtreeName.equalsIgnoreCase("notFound")) {
					// Qtree keys take the form "volume/qtree".
					qtreeName = volumeName + "/" + qtreeName;
					if ((false == qtreeFileCounts.isEmpty()) && (true == qtreeFileCounts.containsKey(qtreeName))) {
						fileUsedDecimalValue += qtreeFileCounts.get(qtreeName);
					}
					if ((false == qtreeDiskUsed.isEmpty()) && (true == qtreeDiskUsed.containsKey(qtreeName))) {
						fileCountDecimalValue += qtreeDiskUsed.get(qtreeName);
					}
					qtreeFileCounts.put(qtreeName, fileUsedDecimalValue);
					qtreeDiskUsed.put(qtreeName, fileCountDecimalValue);
				}
				logConfig(LogLevel.INFO, "vfiler : " + vfilerName + "filesUsed : " + diskUsedDecimalValue);
				logConfig(LogLevel.INFO, "qtree : " + qtreeName + "filesUsed : " + fileUsedDecimalValue);
			}
			// Integer division, with zero counts skipped. Sums of 1000 and 4 give an average of
			// 250.
			for (String key : qtreeDiskUsed.keySet()) {
				if (true == qtreeFileCounts.containsKey(key)) {
					int diskUsedTemp = qtreeDiskUsed.get(key);
					int fileCountTemp = qtreeFileCounts.get(key);
					if (0 < fileCountTemp) {
						int avgFileSizeTemp = diskUsedTemp / fileCountTemp;
						qtreeAvgFileSize.put(key, avgFileSizeTemp);
					}
				}
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_POPULATEMAP_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
		}
	}
	
	/**
	 * Fills the quota maps first, then writes one naQtree record per "qtreeInfo=" entry. The
	 * entry's five '/'-separated tokens become the first and second name parts, status, security
	 * style and oplocks, with "notFound" tokens written as empty values.
	 */
	public void writeQtreeConfig(BufferedWriter writeHandle) throws Exception {
		populateQuotaMaps();
		NaElement xmlOut = null;
		NaElement xmlIn = null;
		try {
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			StringWriter xslOutput = new StringWriter();
			xmlIn = new NaElement("qtree-list");
			try {
				xmlOut = netServer.invokeElem(xmlIn);
			} catch (Exception exception) {
				logConfig(LogLevel.ERROR, "Exception in invokeElem() call. Error: [" + ConfigLoader.getStackTrace(exception) + "].");
				throw exception;
			}
			dumpApiData("qtree", "qtree-list", xmlOut.toString());
			String xslFile = xslBasePath + "/qtree.xsl";
			Transformer transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(xslOutput));
			logConfig(LogLevel.INFO, "qtree : " + xslOutput.toString());
			String[] entries = xslOutput.toString().split("qtreeInfo=");
			for (int i = 1; i < entries.length; i++) {
				StringTokenizer tokenHandle = new StringTokenizer(entries[i], "/");
				String vfilerName = "";
				String volumeName = "";
				String securityStyle = "";
				String opLocks = "";
				String fileCount = "";
				String diskUsed = "";
				String avgFileSize = "";
				String status = "";
				String temp = "";
				temp = tokenHandle.nextToken();
				if (false == temp.equalsIgnoreCase("notFound")) {
					vfilerName = temp;
				}
				temp = tokenHandle.nextToken();
				if (false == temp.equalsIgnoreCase("notFound")) {
					volumeName = temp;
				}
				temp = tokenHandle.nextToken();
				if (false == temp.equalsIgnoreCase("notFound")) {
					status = temp;
				}
				temp = tokenHandle.nextToken();
				if (false == temp.equalsIgnoreCase("notFound")) {
					securityStyle = temp;
				}
				temp = tokenHandle.nextToken();
				if (false == temp.equalsIgnoreCase("notFound")) {
					opLocks = temp;
				}
				// The key is the first two tokens joined by '/', the same shape as the
				// "volume/qtree" keys of populateQuotaMaps. Keys with no quota data leave the
				// count fields empty.
				String key = vfilerName + "/" + volumeName;
				if (true == qtreeFileCounts.containsKey(key)) {
					fileCount = String.valueOf(qtreeFileCounts.get(key));
				}
				if (true == qtreeDiskUsed.containsKey(key)) {
					diskUsed = String.valueOf(qtreeDiskUsed.get(key));
				}
				if (true == qtreeAvgFileSize.containsKey(key)) {
					avgFileSize = String.valueOf(qtreeAvgFileSize.get(key));
				}
				String head = "R:naQtree#" + storageName + "^" + vfilerName + "-" + volumeName + "\n";
				head = head + "a:name=" + storageName + "^" + vfilerName + "-" + volumeName + "\n";
				head = head + "a:status=" + status + "\n";
				head = head + "a:securityStyle=" + securityStyle + "\n";
				head = head + "a:opLocks=" + opLocks + "\n";
				head = head + "a:fileCount=" + fileCount + "\n";
				head = head + "a:diskUsed=" + diskUsed + "\n";
				head = head + "a:avgFileSize=" + avgFileSize + "\n";
				head = head + "r:naVolume#" + storageName + "^" + vfilerName + "\n";
				writeHandle.write(head);
			}
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETQTREEDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}
	
	/**
	 * Pages through qtree-list-iter. For each "qtreeVolList=" entry it looks up the node and UUID
	 * recorded by writeVolumeNodeConfigCmode, then renders qtree.xsl for that entry.
	 */
	public void writeQtreeDataCmode(BufferedWriter writeHandle) throws Exception {
		NaElement xmlOut = null;
		NaElement xmlIn = null;
		try {
			Transformer transformer = null;
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			boolean firstIteration = true;
			StringWriter nextTag = new StringWriter();
			do {
				if (true == firstIteration) {
					xmlIn = new NaElement("qtree-list-iter");
					xmlIn.addNewChild("max-records", "100");
					try {
						xmlOut = netServer.invokeElem(xmlIn);
						firstIteration = false;
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				} else {
					xmlIn = new NaElement("qtree-list-iter");
					xmlIn.addNewChild("max-records", "100");
					xmlIn.addNewChild("tag", nextTag.toString());
					try {
						xmlOut = netServer.invokeElem(xmlIn);
					} catch (Exception exception) {
						logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
						throw exception;
					}
				}
				nextTag.getBuffer().setLength(0);
				dumpApiData("qtree", "qtree-list-iter", xmlOut.toString());
				String xslFile = xslBasePath + "/cmode/qtreeVolList.xsl";
				StringWriter strWriterHandle = new StringWriter();
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
				String[] entries = strWriterHandle.toString().split("qtreeVolList=");
				for (int i = 1; i < entries.length; i++) {
					strWriterHandle.getBuffer().setLength(0);
					String volVserver = entries[i];
					String aggrName = volumeNodeMap.get(volVserver);
					// The entry "a:b" gives vserverName a and volName b. The UUID key is rebuilt
					// as "b###a", while the node lookup uses the entry text "a:b" as is.
					StringTokenizer tokenHandle = new StringTokenizer(volVserver, ":");
					String vserverName = tokenHandle.nextToken();
					String volName = tokenHandle.nextToken();
					String uuid = volumeUuidMap.get(volName + "###" + vserverName);
					xslFile = xslBasePath + "/cmode/qtree.xsl";
					transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
					transformer.setParameter("system", storageName);
					transformer.setParameter("node", aggrName);
					transformer.setParameter("uuid", uuid);
					transformer.setParameter("volVserver", volVserver);
					transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(strWriterHandle));
					writeHandle.write(strWriterHandle.toString());
				}
				xslFile = xslBasePath + "/cmode/qtreeNextTag.xsl";
				transformer = transfFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslFile));
				transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmlOut.toString())), new javax.xml.transform.stream.StreamResult(nextTag));
			} while (0 != nextTag.toString().length());
		} catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_EXCEPTION_IN_GETQTREEDATA_<COL>_%S", new Object[] { siteName, filerAddress, ConfigLoader.getStackTrace(exception) });
			if (1 == isConnectionError(exception.toString())) {
				throw exception;
			}
		}
	}

	// Returns 1 when the error text shows the storage system could not be reached.
	public int isConnectionError(String message) {
		// This is a substring test on the error text. "java.net.SocketTimeoutException: ..." or
		// "java.net.SocketException: ..." gives 1, and text naming neither class gives 0.
		if ((true == message.contains("java.net.Socket")) || (true == message.contains("java.net.NoRouteToHostException"))) {
			return (1);
		} else {
			return (0);
		}
	}

	/**
	 * Only logs. Stopping the loop needs setShutdownRequested.
	 */
	public void requestShutdown() {
		Logger.log(LogCategory.PROBE, "PRBLI_[%S]_[%S]_GOT_REQUEST_FOR_SHUTDOWN._CONFIGURATION_THREAD_IS_GOING_TO_SHUTDOWN.", new Object[] { siteName, filerAddress });
	}
	
	/**
	 * A missing is-clustered element, or any value other than "true" compared case-insensitively,
	 * means 7-Mode. A failed call is rethrown to the inner handler in run.
	 */
	private void checkClustered() throws Exception {
		NaElement xmlOut = null;
		NaElement xmlIn = null;
		xmlIn = new NaElement("system-get-version");
		try {
			xmlOut = netServer.invokeElem(xmlIn);
		} catch (Exception exception) {
			logConfig(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(exception));
			throw exception;
		}
		NaElement isClustered = xmlOut.getChildByName("is-clustered");
		if (null == isClustered) {
			clustered = false;
		} else if (0 == isClustered.getContent().compareToIgnoreCase("true")) {
			clustered = true;
		} else {
			clustered = false;
		}
	}

	/**
	 * Delegates to createProbe, so the caller gets this same instance.
	 */
	public ProbeHandle createProbeTask(ConfigLoader cl, ProbeConfig pm) {
		return (createProbe(cl, pm));
	}
}
