/*
 * Samples performance counters from a storage server through the netapp.manage API, turns the raw
 * counter values into per-interval results and writes them, batch by batch, into per-counter text
 * files that are zipped, optionally encrypted and copied to a data folder. run() calls loadConfig
 * once and then loops: it detects clustered mode, reads the system name and, on the first pass
 * only, collects counter metadata. It fetches raw values into currentValues and, from the second
 * sample on, converts them against previousValues with processProperty and stores them at slot
 * sampleIndex of the resources tree. When sampleIndex reaches m_numberOfSamplesInMetric, the tree
 * is written out and the instance lists are cleared.
 */
package com.cs.probe;

import com.cs.core.AppProperties;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.probe.ProbeController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaAuthenticationException;
import netapp.manage.NaElement;
import netapp.manage.NaProtocolException;
import netapp.manage.NaServer;

/**
 * reportStatus, getTimeOffset, recordCollectionTime and scheduleNextCollection are not defined
 * here; they come from AbstractProbe or its ancestors.
 */
public class NetAppPerfCollector extends AbstractProbe {

	/**
	 * Metadata for one counter as read by collectCounterMetadata, stored in counterMetadata under
	 * the upper-cased resource name followed by the counter name. When the server omits them,
	 * baseCounter and unit become "none" and properties becomes "".
	 */
	public class CounterInfo {
		String resourceName;
		String counterName;
		String baseCounter;
		/**
		 * May hold several comma-separated properties; processProperty acts only on the first
		 * token.
		 */
		String properties;
		String unit;
		String privilegeLevel;
	}
	
	/**
	 * Identifies one raw value by resource, instance and counter; it is the key type of
	 * currentValues and previousValues, so all three fields must be set before it is used in a
	 * lookup.
	 */
	public class CounterKey {
		String resourceName;
		String instanceName;
		String counterName;
		
		/**
		 * Compares field by field after casting, so it expects another CounterKey with non-null
		 * fields.
		 */
		@Override
		public boolean equals(Object obj) {
			if(this.resourceName.equals(((CounterKey)obj).resourceName) && 
					this.instanceName.equals(((CounterKey)obj).instanceName) &&
					this.counterName.equals(((CounterKey)obj).counterName)) {
				return true;
			}
			return false;
		}
		
		/**
		 * Hashes the concatenation, so ("volume","vol1","x") and ("volumev","ol1","x") share a
		 * hash; equals still tells them apart, which keeps the hash contract.
		 */
		@Override
		public int hashCode() {
			return (this.resourceName + this.instanceName + this.counterName).hashCode();
		}
	}
	
	/**
	 * One configured resource built by loadConfig. A mode of "cmode" is skipped on non-clustered
	 * systems and "7mode" is skipped on clustered ones, ignoring case; any other mode is used on
	 * both. Counters listed in excludedCounters are still fetched but are not written to files.
	 */
	public class ResourceConfig {
		public String resourceName;
		public String[] counters;
		public String mode;
		public String[] excludedCounters;
		
		ResourceConfig(String _resourceName, String[] _counters, String[] excludedCounters, String _mode) {
			this.resourceName = _resourceName;
			this.counters = _counters;
			this.excludedCounters = excludedCounters;
			this.mode = _mode;
		}
	}
	
	/**
	 * Root of the in-memory tree resources -> counters -> instances -> samples. saveInstanceData
	 * fills it and dumpMetricsToFile reads it.
	 */
	public class ResourceEntry {
		public String resourceName;
		public List<CounterEntry> counterEntries;
	}

	public class CounterEntry {
		public String counterName;
		public List<InstanceEntry> instances;
	}
	
	/**
	 * samples is indexed from 1 to m_numberOfSamplesInMetric; slot 0 is never written or read. The
	 * array length is read from m_numberOfSamplesInMetric when the entry is created.
	 */
	public class InstanceEntry {
		public String instanceName;
		public String[] samples;
		
		InstanceEntry() {
			samples = new String[m_numberOfSamplesInMetric + 1];
		}
	}

	/**
	 * Resource and counter entries persist across batches; only their instance lists are cleared
	 * after each dump.
	 */
	ArrayList<ResourceEntry> resources = new ArrayList<ResourceEntry>();
	
	/**
	 * Raw values from the previous sample. When it is empty, run treats the sample as the first
	 * one and skips processing.
	 */
	private Hashtable<CounterKey, String> previousValues = new Hashtable<CounterKey, String>();
	/**
	 * Raw string values from the current fetch; run clears it at the end of every successful
	 * iteration.
	 */
	private Hashtable<CounterKey, String> currentValues = new Hashtable<CounterKey, String>();
	private Hashtable<String, CounterInfo> counterMetadata = new Hashtable<String, CounterInfo>();
	
	/**
	 * Slot in every samples array for the current sample; it runs from 1 to
	 * m_numberOfSamplesInMetric and then resets to 1.
	 */
	private int sampleIndex = 1;
	
	private String rootDrive = "";
	private String siteName = "";
	private String deviceIp = "";
	private String clusterName = "";
	private boolean clustered = false;
	private String perfFolder = "";
	/**
	 * With these defaults, 900 / 60 gives 15 samples per written file.
	 */
	private int m_metricUpdateIntervalInSecs = 900;
	private int m_samplingIntervalInSecs = 60;
	private int m_numberOfSamplesInMetric = 15;
	/**
	 * Set in dumpMetricsToFile and reused by doZipCleanup, so the temp subfolder and the zip name
	 * carry the same timestamp.
	 */
	private String utcTimestamp = "";
	private int apiMajorVersion = 1;
	private int apiMinorVersion = 7;
	private String filerName = "";
	private String loginUser = "";
	private String loginPassword = "";
	private String xslBasePath = "";
	
	private String m_version = "10";

	/**
	 * Volatile so that a flag set by another thread is seen by the run loop.
	 */
	private volatile boolean shutdownRequested = false;
	private boolean runtimeOver = false;

	private List<ResourceConfig> resourceConfigs = new ArrayList<ResourceConfig>(); 	// contains individual entries for each resource.

	private NaServer server;
	private ConfigLoader config; 
	private ProbeConfig probeConfig;
	
	/**
	 * probeConfig stays null with this constructor.
	 */
	public NetAppPerfCollector(ConfigLoader _config) {
		config = _config;
	}

	/**
	 * Prefixes every message with site name and device IP; both are empty until loadConfig sets
	 * them.
	 */
	private void logPerf(LogLevel _logLevel, String _message) {
		Logger.log(LogCategory.PROBE, _logLevel, "[%s] [%s] [Perf] %s", new Object[] {siteName, deviceIp, _message});
	}
	
	/**
	 * The handle argument is not stored.
	 */
	public NetAppPerfCollector(ConfigLoader _config, ProbeConfig _probeConfig, ProbeHandle handle) {
		config = _config;
		probeConfig = _probeConfig;
	}
	
	// logs a request to stop the probe
	public void shutdown() {
		Logger.log(LogCategory.PROBE, "PRBLI_[%S]_[%S]_GOT_REQUEST_FOR_SHUTDOWN._PERFORMANCE_THREAD_IS_GOING_TO_SHUTDOWN.", new Object[] { siteName, deviceIp } );
	}
	
	/**
	 * Logs every metadata entry in Hashtable enumeration order, which is not defined.
	 */
	private void dumpCounterMetadata() {
		Logger.log(LogCategory.PROBE, "PRBLI_[%S]_[%S]_ENTERED_DUMPCOUNTERMETADATA()", new Object[] { siteName, deviceIp } );
		logPerf(LogLevel.INFO, "MetaData Hash table has (" + counterMetadata.size() + ") elements.");
		Enumeration<String> enumeration = counterMetadata.keys();
		reportStatus("PADUL_DATA_COLLECTION_IS_STARTED", false, probeConfig);
		while (enumeration.hasMoreElements()) {
			String key = enumeration.nextElement();
			CounterInfo counterInfo = counterMetadata.get(key);
			logPerf(LogLevel.INFO, "Counter Name = (" + key + ") Base Counter = (" + counterInfo.baseCounter + ") Property = (" + counterInfo.properties + ") Unit = (" + counterInfo.unit 
					+ ") Priviledge = (" + counterInfo.privilegeLevel + ").");
		}
		reportStatus("Data gather finished", false, probeConfig);
	}
	
	/**
	 * Sends perf-object-counter-list-info for one resource. On failure it logs and rethrows; run
	 * catches this per resource, so the other resources still get metadata. For example, resource
	 * "volume" with counter "read_ops" is stored under "VOLUMEread_ops", the same key
	 * processProperty builds.
	 */
	private void collectCounterMetadata(String resName) throws Exception {
		logPerf(LogLevel.INFO, "Collecting Counter metadata for Resource name = (" + resName + ").");
		
		NaElement xi = new NaElement("perf-object-counter-list-info");
		xi.addNewChild("objectname", resName);
		NaElement outel = null;
		try {
			outel = server.invokeElem(xi);
		} catch (Exception e) {
			logPerf(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(e));
			throw e;
		}
		NaElement counters = outel.getChildByName("counters");
		List<NaElement> counterInfo = counters.getChildren();
		Iterator<NaElement> counterIter = counterInfo.iterator();
		while (counterIter.hasNext()) {
			CounterInfo counter = new CounterInfo();
			NaElement counterNaElem = counterIter.next();
			String counterName = counterNaElem.getChildContent("name");
			
			if (counterNaElem.getChildContent("base-counter") != null) {
				counter.baseCounter = counterNaElem.getChildContent("base-counter");
			}
			else {
				counter.baseCounter = "none";
			}
			
			if (counterNaElem.getChildContent("properties") != null) {
				counter.properties = counterNaElem.getChildContent("properties");
			}
			else
				counter.properties = "";
			
			counter.privilegeLevel = counterNaElem.getChildContent("privilege-level");
			
			if (counterNaElem.getChildContent("unit") != null) {
				counter.unit = counterNaElem.getChildContent("unit");
			}
			else
				counter.unit = "none";
			
			counter.resourceName = resName;
			counter.counterName = counterName;
			// If the reply lists a counter name twice, the later entry replaces the earlier one.
			counterMetadata.put(resName.toUpperCase() + counterName, counter);
		}
	}
	
	/**
	 * Copies each entry out of currentValues so the snapshot survives the currentValues.clear()
	 * that run performs right after this call; the order of those two steps is required.
	 */
	private void savePreviousValues() throws Exception {
		previousValues.clear();
		Enumeration<CounterKey> enumeration = currentValues.keys();
		while (enumeration.hasMoreElements()) {
			CounterKey key = enumeration.nextElement();
			String value = currentValues.get(key);
			previousValues.put(key, value);
		}
	}
	
	/**
	 * For each counter that is not excluded and each of its instances, appends one line to
	 * temp/<utc>/na<Resource>/<counter>.txt under perfFolder, then zips and cleans up.
	 * perfTimestamp is the time of the batch's first sample and names the subfolder.
	 */
	private void dumpMetricsToFile(long perfTimestamp) throws Exception {
		Logger.log(LogCategory.PROBE, "PRBLI_[%S]_[%S]_ENTERED_DUMPMETRICSTOFILE()", new Object[] { siteName, deviceIp } );
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(perfTimestamp);
		BufferedWriter metricFile = null;
		
		String tempPath = perfFolder + "/" + "temp";
		reportStatus("Writing data to file", false, probeConfig);
		for (ResourceEntry resourceEntry : resources) {
			for (CounterEntry counterEntry : resourceEntry.counterEntries) {
				if (false == isCounterCollected(resourceEntry.resourceName, counterEntry.counterName))
					continue;
				
				for (InstanceEntry instanceEntry : counterEntry.instances) {
					// Example: "cifs:vserver" maps to "vserver" and becomes "naVserver"; "volume"
					// stays and becomes "naVolume".
					String startUpperCaseResourceName = mapResourceName(resourceEntry.resourceName);
					startUpperCaseResourceName = "na" + startUpperCaseResourceName.substring(0, 1).toUpperCase() + 
							startUpperCaseResourceName.substring(1,startUpperCaseResourceName.length());
					String counterName = counterEntry.counterName;
					// The same perfTimestamp is passed each time, so every instance gets the same
					// subfolder.
					utcTimestamp = ConfigLoader.convertTimeToUTC(perfTimestamp);
					
					String rrdFolderPath = tempPath + "/" + utcTimestamp + "/" + startUpperCaseResourceName + "/";
					
					// mkdirs returns false instead of throwing when the folder already exists.
					try {
						File metricFileFolder = new File(rrdFolderPath);
						metricFileFolder.mkdirs();
					}
					catch (Exception ex) {	// just ignore this
					}
					String filePath = rrdFolderPath + counterName + ".txt";
					// Existence is checked before opening, because the FileWriter creates the
					// file; the header is written only once per file.
					boolean fileExists = new File(filePath).exists();
					// Append mode, so all instances of one counter accumulate as lines of a single
					// file.
					metricFile = new BufferedWriter(new FileWriter(filePath, true));
					try {
						if (false == fileExists) {
							metricFile.write("%meta");
							metricFile.newLine();
							metricFile.write("probe_id:" + siteName + "_" + deviceIp);
							metricFile.newLine();
							metricFile.write("probe_type:NetApp");
							metricFile.newLine();
							metricFile.write("probe_site:" + siteName);
							metricFile.newLine();
							metricFile.write("probe_server:" + deviceIp);
							metricFile.newLine();
							metricFile.write("probe_version:" + m_version);
							metricFile.newLine();
							metricFile.write("collection_interval:" + m_samplingIntervalInSecs);
							metricFile.newLine();
							metricFile.write("number_of_samples:" + m_numberOfSamplesInMetric);
							metricFile.newLine();
							metricFile.write("%meta");
							metricFile.newLine();
						}
						logPerf(LogLevel.INFO, "MetricFile = (" + filePath + ").");
						logPerf(LogLevel.INFO, "Writing instance name = (" + instanceEntry.instanceName + "). Counter = (" + counterEntry.counterName + ").");
					
						// A line looks like "naVolume#cl1^vol1" followed by exactly
						// m_numberOfSamplesInMetric comma-prefixed fields, for example ",12,,30"
						// for three slots with the middle one null.
						if (clustered) {
							metricFile.write(startUpperCaseResourceName + "#" + clusterName + "^" + instanceEntry.instanceName);
						}
						else {
							// On non-clustered systems the "system" instance is written as the
							// system name alone, with no "^instance" part.
							if (instanceEntry.instanceName.trim().equals("system")) {
								logPerf(LogLevel.INFO, "Changing instance name for system counter to = (" + clusterName + ").");
								metricFile.write(startUpperCaseResourceName + "#" + clusterName);
							}
							else {
								metricFile.write(startUpperCaseResourceName + "#" + clusterName + "^" + instanceEntry.instanceName);
							}
						}
						// Null slots and the "" blanks filled in by saveInstanceData both produce
						// empty fields, so the field count stays fixed.
						for (int i = 1; i <= m_numberOfSamplesInMetric; i++) {
							if (instanceEntry.samples[i] == null) {
								metricFile.write(",");
							}
							else {
								metricFile.write("," + instanceEntry.samples[i]);
							}
						}
						metricFile.newLine();
					}
					finally {
						logPerf(LogLevel.INFO, "Closing metricFile.");
						metricFile.close();
					}
				}
			}
		}
		// Runs only after every file is written and closed, so the zip holds the whole batch.
		doZipCleanup(perfFolder, tempPath);
	}
	
	/**
	 * Returns false only when some ResourceConfig with the same name lists the counter in
	 * excludedCounters; resources with no config, such as names created in code, always return
	 * true. Names compare in the ':' form that loadConfig stores.
	 */
	boolean isCounterCollected(String resourceName, String counterName) {
		for (ResourceConfig rc : resourceConfigs) {
			if (false == resourceName.equals(rc.resourceName)) {
				continue;
			}
			
			for (int cIndex = 0; cIndex < rc.excludedCounters.length; cIndex++) {
				if (true == counterName.equals(rc.excludedCounters[cIndex])) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Deletes depth first; a child that cannot be deleted is logged, and the parent's own delete
	 * then returns false.
	 */
	private boolean deleteRecursively(File file) {
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int cIndex = 0; cIndex < children.length; cIndex++) {
				boolean success = deleteRecursively(new File(file, children[cIndex]));
				if (!success) {
					Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_COULDN'T_DELETE_%S", new Object[] { siteName, deviceIp, file.getName() } );
				}
			}
		}
		
		// The directory is now empty so now it can be deleted
		logPerf(LogLevel.INFO, "Deleting " + file);
		return file.delete();
	}
	
	/**
	 * Zips tempPath into <root>/<site>/NetApp_<ip>/, optionally encrypts the zip, moves it to
	 * dataDir, writes a catalog file naming it and removes the temp folder. With perfFolder
	 * "C:/s/NetApp_h/Performance", dataDir resolves to "C:/data". If zipping fails, nothing is
	 * copied and the temp folder is left in place.
	 */
	private void doZipCleanup(String directory, String tempPath) throws Exception {
		Logger.log(LogCategory.PROBE, "PRBLI_[%S]_[%S]_ENTERED_DOZIPCLEANUP()", new Object[] { siteName, deviceIp } );
		String zipFolder = directory + "/" + "temp";
		
		String dataDir = directory + "/../../../" + "data";
		boolean zipStatus = false;
		// For example "Perf" + utcTimestamp + "_" + encoded "site_ip" + "_NetApp.zip".
		String zipFileName = "Perf" + utcTimestamp + "_" + CryptoUtils.encodeName(siteName + "_" + deviceIp) + "_NetApp" + ".zip";
		try {
			logPerf(LogLevel.INFO, "Zipping " + tempPath + " into " + zipFileName);
			ConfigLoader.zipDirectory(rootDrive + "/" + siteName + "/NetApp_" + deviceIp + "/" + zipFileName, tempPath, true);
			zipStatus = true;
		}
		catch (Exception exception) {
			Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_%S_WHILE_ZIPPING", new Object[] { siteName, deviceIp, exception.toString() } );
		}
		
		if (zipStatus == true) {
			File dFolder = new File(dataDir);
			dFolder.mkdirs();
			/*
			 * Do encryption
			 */
			if (true == AppProperties.getBoolean("import.decrypt.raw.data.files", true)) {
				CryptoUtils.encryptFile(rootDrive + "/" + siteName + "/NetApp_" + deviceIp + "/" + zipFileName, rootDrive + "/" + siteName + "/NetApp_" + deviceIp + "/" + zipFileName + ".enc");
				new File(rootDrive + "/" + siteName + "/NetApp_" + deviceIp + "/" + zipFileName).delete();
				zipFileName = zipFileName + ".enc";
			}
			// Copies to the data folder and then deletes the local copy, so only the data folder
			// keeps the archive.
			FileCopier.copyFile(rootDrive + "/" + siteName + "/NetApp_" + deviceIp + "/" + zipFileName, 
					dataDir + "/" + zipFileName);
			new File(rootDrive + "/" + siteName + "/NetApp_" + deviceIp + "/" + zipFileName).delete();
			
			// The catalog file name carries the current UTC time and lists exactly one archive
			// name.
			String fileName = dataDir + "/" + "ListOfFiles" + ConfigLoader.getTime(TimeZone.getTimeZone("UTC")) +
					"_" + CryptoUtils.encodeName(siteName + "_" + deviceIp) + "_NetApp_Perf" + ".txt";
			BufferedWriter fileWriter = new BufferedWriter(new FileWriter(fileName));
			logPerf(LogLevel.INFO, "Created catalog file = (" + fileName + ").");
			try {
				fileWriter.write(zipFileName);
				fileWriter.newLine();
			}
			finally {
				fileWriter.close();
			}
			
			// Do the cleanup
			logPerf(LogLevel.INFO, "doZipCleanup: deleting " + zipFolder);
			// Removes the whole temp tree, including the timestamp subfolder just zipped.
			deleteRecursively(new File(zipFolder));
		}
	}
	
	/**
	 * Returns current minus previous raw value, for example 1600 - 1000 = 600, or 0 when this
	 * instance has no previous value yet. longValue keeps only the low 64 bits if the difference
	 * does not fit in a long.
	 */
	private long computeDelta(String resName, String instName, String counterName, BigInteger _currentValue) {
		CounterKey ck = new CounterKey();
		ck.resourceName = resName;
		ck.instanceName = instName;
		ck.counterName = counterName;
		long deltaValue = 0;
		
		if (null != previousValues && null != previousValues.get(ck)) {
			deltaValue = _currentValue.subtract(new BigInteger(previousValues.get(ck))).longValue();
			return deltaValue;
		}
		else {
			return deltaValue;
		}
	}
	
	/**
	 * Computes (counter now - counter before) / (base now - base before). For example, 5000 ->
	 * 8000 against a base of 100 -> 160 gives 3000 / 60 = 50.0. It returns 0 when there is no
	 * previous value or the base did not change. The base counter must have been fetched in both
	 * samples for the same instance, since its values are parsed as long.
	 */
	private double computeAverage(String resName, String instName, String counterName, BigInteger _currentValue, String comparingCounter) {
		if (null == comparingCounter) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_DOAVERAGEPROCESSING<COL>_BASECOUNTER_IS_NULL._%S_%S_%S", new Object[] { siteName, deviceIp,
					resName, instName, counterName } );
			return 0;
		}
		
		CounterKey ck = new CounterKey();
		ck.resourceName = resName;
		ck.instanceName = instName;
		ck.counterName = counterName;
		
		if (null != previousValues && null != previousValues.get(ck)) {
			BigInteger previousValue = new BigInteger(previousValues.get(ck));
			// Reuses the key with only the counter name swapped, to look up the base counter of
			// the same resource and instance.
			ck.counterName = comparingCounter;
			long base = Long.parseLong(currentValues.get(ck)) - Long.parseLong(previousValues.get(ck));
			
			double result = 0; 
			if (base != 0) {
				result =  _currentValue.subtract(previousValue).doubleValue() / base;
			}
			return result;
		}
		else {
			return 0;
		}
	}
	
	
	/**
	 * Converts one raw value using the first property token of its metadata: delta gives current
	 * minus previous; rate divides that by the sampling interval (600 over 60 s gives 10); average
	 * gives the base-relative mean; percent multiplies it by 100 (0.25 gives 25); unrecognised
	 * properties pass the raw value through. It returns 0 when no metadata exists for the counter.
	 */
	private long processProperty(String resName, String instName, String counterName, String _value) {
		BigInteger currentValue = new BigInteger(_value);
		long resultValue = 0;
		double avgValue = 0;
		
		String metaKey = resName.toUpperCase() + counterName;
		CounterInfo info = counterMetadata.get(metaKey);
		if (info == null) {
			Logger.log(LogCategory.PROBE, "PRBLE_[%S]_[%S]_PROCESSPROPERTYFIELD<COL>_FOUND_NULL_COUNTERMETAINFO_FOR<COL>_(%S).", new Object[] {
					siteName, deviceIp, resName
			});
			return 0;
		}

		String propertyName = info.properties;
		// For example "rate,other" is reduced to "rate".
		if (propertyName.contains(",")) {
			String tokens[] = propertyName.split(",");
			propertyName = tokens[0];
		}
		
		if (propertyName.equals("raw")) {
			// raw counters keep the result of 0
		}
		else if (propertyName.equals("delta")) {
			resultValue = computeDelta(resName, instName, counterName, currentValue);
		}
		else if (propertyName.equals("rate")) {
			resultValue = computeDelta(resName, instName, counterName, currentValue) / m_samplingIntervalInSecs;
		}
		else if (propertyName.equals("average")) {
			avgValue = computeAverage(resName, instName, counterName, currentValue, info.baseCounter);
			resultValue = (long)avgValue;
		}
		else if (propertyName.equals("percent")) {
			avgValue = computeAverage(resName, instName, counterName, currentValue, info.baseCounter);
			resultValue = (long)(avgValue * 100);
		}
		else {
			// Parses the raw value as a long; values outside the long range throw
			// NumberFormatException.
			resultValue = Long.parseLong(_value);
		}
		
		// Applied to every result; only the cifs latency counters are changed.
		resultValue = adjustLatency(resName, counterName, resultValue);
		return resultValue;
	}
	
	/**
	 * Finds or creates the resource, counter and instance entries by linear search, then stores
	 * the value at slot sampleIndex. Calling it again for the same key and index overwrites the
	 * slot.
	 */
	private void saveInstanceData(String resName, String instName, String counterName, long _value) {
		boolean found = false;
		InstanceEntry instanceEntry = null;
		ResourceEntry resEntry = null;
		CounterEntry counterEntry = null;
		
		Iterator<ResourceEntry> iterResource = resources.iterator();
		while (iterResource.hasNext()) {
			resEntry = iterResource.next();
			if (resEntry.resourceName.equals(resName)) {
				found = true;
				break;
			}
		}
		if (false == found) {
			resEntry = new ResourceEntry();
			resEntry.resourceName = resName;
			resEntry.counterEntries = new ArrayList<CounterEntry>();
			resources.add(resEntry);
		}

		found = false;
		Iterator<CounterEntry> iterName =  resEntry.counterEntries.iterator();
		while (iterName.hasNext()) {
			counterEntry = iterName.next();
			if (counterEntry.counterName.equals(counterName)) {
				found = true;
				break;
			}
		}
		if (found == false) {
			counterEntry = new CounterEntry();
			counterEntry.counterName = counterName;
			counterEntry.instances = new ArrayList<InstanceEntry>();
			resEntry.counterEntries.add(counterEntry);
		}

		found = false;
		Iterator<InstanceEntry> iterInstance =  counterEntry.instances.iterator();
		while (iterInstance.hasNext()) {
			instanceEntry = iterInstance.next();
			if (instanceEntry.instanceName.equals(instName)) {
				found = true;
				break;
			}
		}
		if (found == false) {
			instanceEntry = new InstanceEntry();
			instanceEntry.instanceName = instName;
			counterEntry.instances.add(instanceEntry);
			// An instance first seen at sampleIndex 4 gets "" in slots 1 to 3, so its written line
			// shows empty fields for the intervals it missed.
			if (sampleIndex > 1) {
				logPerf(LogLevel.INFO, "saveInstanceDataToList : This instance has appeared in the middle of our cycle; filling with blanks for previous intervals.");
				for (int sampleIdx = 1; sampleIdx < sampleIndex; sampleIdx++)
					instanceEntry.samples[sampleIdx] = "";
			}
		}
		instanceEntry.samples[sampleIndex] = Long.toString(_value);
	}

	/**
	 * Keeps resource and counter entries but drops all instances, so the next batch starts with
	 * fresh, empty sample arrays.
	 */
	private void resetInstanceLists() throws Exception {
		Logger.log(LogCategory.PROBE, "PRBLI_[%S]_[%S]_RESETINSTANCELISTS_<COL>_CLEARING_INSTANCE_LISTS_TO_PREPARE_FOR_THE_NEXT_CYCLE.", new Object[] { siteName, deviceIp } );
		ResourceEntry resEntry;
		Iterator<ResourceEntry> iterResources = resources.iterator();
		while (iterResources.hasNext()) {
			resEntry = iterResources.next();
			for (CounterEntry counterEntry : resEntry.counterEntries) {
				counterEntry.instances.clear();
			}
		}
	}

	private void afterValue() {
		
	}

	/**
	 * Non-clustered fetch: one perf-object-get-instances request naming every configured counter
	 * for the resource. Each returned value is stored in currentValues under resource, instance
	 * name and counter. With no counters, it logs a warning and sends nothing.
	 */
	private void fetchCounterValues(String counters[], String resName) throws Exception {
		if (null == counters || 0 == counters.length) {
			Logger.log(LogCategory.PROBE, "PRBLW_[%S]_[%S]_NO_COUNTERS_PASSED._RESOURCE_NAME<COL>_(%S).", new Object[] { siteName, deviceIp, resName } );
			return;
		}
		
		NaElement xi = new NaElement("perf-object-get-instances ");
		xi.addNewChild("objectname", resName);

		if (counters.length > 0) {
			NaElement counterNaElement = new NaElement("counters");
			for (int i = 0; i < counters.length; i++) {
				counterNaElement.addNewChild("counter", counters[i].trim());
			}
			xi.addChildElem(counterNaElement);
		}
		
		NaElement instanceList = null;
		try {
			instanceList = server.invokeElem(xi);
		} catch (Exception e) {
			logPerf(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(e));
			throw e;
		}

		NaElement instances = instanceList.getChildByName("instances");
		List<NaElement> names = instances.getChildren();
		Iterator<NaElement> nameIter = names.iterator();
		
		int instanceCount = 0;
		while (nameIter.hasNext()) {
			CounterKey ck = null;

			NaElement instanceNaElem = nameIter.next();
			String instanceName = instanceNaElem.getChildContent("name");
			// For example, a qtree instance "vol1/q1" becomes "vol1-q1".
			if (resName.equalsIgnoreCase("qtree")) {			// qtree instance names have '/' replaced by '-'
				instanceName = instanceName.replace("/", "-");
			}
			NaElement ctr = instanceNaElem.getChildByName("counters");
			List<NaElement> ctrChildren = ctr.getChildren();

			Iterator<NaElement> ctrIter = ctrChildren.iterator();

			while (ctrIter.hasNext()) {
				ck = new CounterKey();

				NaElement counterNaElem = ctrIter.next();
				String counterName = counterNaElem.getChildContent("name");
				String counterValue = counterNaElem.getChildContent("value");
				
				ck.resourceName = resName;
				ck.instanceName = instanceName;
				ck.counterName = counterName;
				
				// A later instance or counter with the same key overwrites the earlier value.
				currentValues.put(ck, counterValue);
			}
			instanceCount++;
		}
		logPerf(LogLevel.INFO, "Resource name: (" + resName + "). Counters length: (" + (counters.length) + "). Instance found: (" + instanceCount + ").");

	}
	
	/**
	 * Clustered fetch: lists the instance UUIDs first, then requests them in batches of at most
	 * 100 together with the configured counters. With 250 UUIDs, startingIndex goes 0 -> 100 ->
	 * 200 -> 250 and listSize goes 250 -> 150 -> 50 -> 0, giving three requests.
	 */
	private void fetchClusterCounterValues(String counters[], String resName) throws Exception {
		if (null == counters || 0 == counters.length) {
			Logger.log(LogCategory.PROBE, "PRBLW_[%S]_[%S]_NO_COUNTERS_PASSED._RESOURCE_NAME<COL>_(%S).", new Object[] { siteName, deviceIp, resName } );
			return;
		}
		
		List<String> uuidNames = listInstanceUuids(resName);
		
		// An empty UUID list, for example on a non-clustered system, sends no request at all.
		if (uuidNames.size() == 0) {
			return;
		}
		int listSize = uuidNames.size();
		int startingIndex = 0;
		
		// request the instances in batches of at most 100 uuids
		while (listSize > 0) {
			NaElement xi = new NaElement("perf-object-get-instances");
			xi.addNewChild("objectname", resName);
			NaElement uuidListElem = new NaElement("instance-uuids");
			int index = 0;
			int uuidCount = 0;
			// Each batch rescans the list from the start and skips the first startingIndex
			// entries.
			Iterator<String> uuidIterator = uuidNames.iterator();
			while (uuidIterator.hasNext()) {
				String uuid = uuidIterator.next(); 
				
				index++;
				if (index <= startingIndex) {
					continue;
				}
				
				uuidListElem.addNewChild("instance-uuid", uuid);
				uuidCount++;
				if (uuidCount == 100) {
					break;
				}
			}
			startingIndex = startingIndex + uuidCount;
			listSize = listSize - uuidCount;
			
			xi.addChildElem(uuidListElem);
			
			if (counters.length > 0) {
				NaElement counterNaElement = new NaElement("counters");
				for (int i = 0; i < counters.length; i++) {
					counterNaElement.addNewChild("counter", counters[i].trim());
				}
				xi.addChildElem(counterNaElement);
			}
			
			NaElement instanceList = null;
			try {
				instanceList = server.invokeElem(xi);
			} catch (Exception e) {
				logPerf(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(e));
				throw e;
			}
			
			NaElement instances = instanceList.getChildByName("instances");
			List<NaElement> names = instances.getChildren();
			Iterator<NaElement> nameIter = names.iterator();
			
			while (nameIter.hasNext()) {
				CounterKey ck = null;
	
				NaElement instanceNaElem = nameIter.next();
				String instanceName = "";
				// These three resources are keyed by instance name; every other resource is keyed
				// by UUID, and that key appears as the instance in the written files.
				if ((resName.equalsIgnoreCase("nfsv3")) ||
						(resName.equalsIgnoreCase("cifs:vserver")) ||
						(resName.equalsIgnoreCase("volume:vserver"))) {
					instanceName = instanceNaElem.getChildContent("name");
				}
				else
					instanceName = instanceNaElem.getChildContent("uuid");
				if (resName.equalsIgnoreCase("qtree")) {			// qtree instance names have '/' replaced by '-'
					instanceName = instanceName.replace("/", "-");
				}
				NaElement ctr = instanceNaElem.getChildByName("counters");
				List<NaElement> ctrChildren = ctr.getChildren();
	
				Iterator<NaElement> ctrIter = ctrChildren.iterator();
	
				while (ctrIter.hasNext()) {
					ck = new CounterKey();
	
					NaElement counterNaElem = ctrIter.next();
					String counterName = counterNaElem.getChildContent("name");
					String counterValue = counterNaElem.getChildContent("value");
					
					ck.resourceName = resName;
					ck.instanceName = instanceName;
					ck.counterName = counterName;
					
					currentValues.put(ck, counterValue);
				}
			}
		}
		// The count logged is the number of UUIDs requested, not the number of instances returned.
		logPerf(LogLevel.INFO, "Resource name: (" + resName + "). Counters length: (" + counters.length + "). Instance found: (" + uuidNames.size() + ").");
	}
	
	/**
	 * Pages through perf-object-instance-list-info-iter, 100 records per call. Each reply is
	 * turned into text by perfInstanceList.xsl and split on "UUID=". A tag taken from
	 * perfNextTag.xsl drives the next call, and an empty tag ends the loop. On a non-clustered
	 * system it returns an empty list without calling the server.
	 */
	private List<String> listInstanceUuids(String resName) throws Exception {
		boolean initialCall = true;
		List<String> uuidNames = new ArrayList<String>();
		
		if (! clustered) {			// not called for non-clustered environment
			return uuidNames;
		}
		
		TransformerFactory tfactory = TransformerFactory.newInstance();
		NaElement xo = null;
		StringWriter w = new StringWriter();
		StringWriter nextTagWriter = new StringWriter();
		
		do {						// repeats while the server returns a next tag
			if (initialCall == true) {
				NaElement xi = new NaElement("perf-object-instance-list-info-iter");
				xi.addNewChild("objectname", resName);
				xi.addNewChild("max-records", "100");
				
				try {
					xo = server.invokeElem(xi);
					initialCall = false;
				} catch (Exception e) {
					logPerf(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(e));
					throw e;
				}
			}
			else {
				NaElement xi = new NaElement("perf-object-instance-list-info-iter");
				xi.addNewChild("objectname", resName);
				xi.addNewChild("max-records", "100");
				xi.addNewChild("tag", nextTagWriter.toString());
				try {
					xo = server.invokeElem(xi);
				} catch (Exception e) {
					logPerf(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(e));
					throw e;
				}
			}
			// Both writers must be emptied here, because StreamResult appends to them; the tag
			// already sent is no longer needed.
			nextTagWriter.getBuffer().setLength(0);
			w.getBuffer().setLength(0);
			
			// A null reply ends paging and returns the UUIDs collected so far.
			if (xo == null) {
				return uuidNames;
			}
			
			String inputXSLTPath = xslBasePath + "/cmode/perfInstanceList.xsl";
			String xmlData = xo.toString();
			Transformer transformer = tfactory.newTransformer(new StreamSource(inputXSLTPath));
			transformer.transform(new StreamSource(new StringReader(xmlData)),
					new StreamResult(w));
			String uuidListString = w.toString();	
			// For "UUID=u1UUID=u2" the tokens are "", "u1" and "u2"; the text before the first
			// marker is skipped, and entries are kept untrimmed.
			String tokens[] = uuidListString.split("UUID=");
			
			for (int i = 1; i < tokens.length; i++)
				uuidNames.add(tokens[i]);
			
			inputXSLTPath = xslBasePath + "/cmode/perfNextTag.xsl";
			transformer = tfactory.newTransformer(new StreamSource(inputXSLTPath));
			transformer.transform(new StreamSource(new StringReader(xo.toString())),
					new StreamResult(nextTagWriter));
		} while (nextTagWriter.toString().length() != 0);
		
		return uuidNames;
	}

	public void main(String[] args) throws Exception {
	}
	
	/**
	 * Converts and stores every raw value of this sample first, then derives the read/write ratio,
	 * which reads the read_ops and write_ops values just stored at sampleIndex.
	 */
	private void processCurrentCounters() throws Exception {
		Enumeration<CounterKey> enumeration = currentValues.keys();
		while (enumeration.hasMoreElements()) {
			CounterKey key = enumeration.nextElement();
			String value = currentValues.get(key);
			long propertyValue = processProperty(key.resourceName, key.instanceName, key.counterName, value);
			saveInstanceData(key.resourceName, key.instanceName, key.counterName, propertyValue);
			afterValue();
		}
		computeVolumeRatio("volume", "read_ops", "write_ops");
	}

	/**
	 * Only the first resource named resourceName is handled. For each instance present under both
	 * counters, it stores first * 100 / (first + second) as counter "read_write_ratio"; reads of
	 * 30 and writes of 10 give 75. A total of 0 gives 0.
	 */
	private void computeVolumeRatio(String resourceName, String firstCounterName, String secondCounterName) {
		ResourceEntry rEntry;
		Iterator<ResourceEntry> iterRes = resources.iterator();
		while (iterRes.hasNext()) {
			rEntry = iterRes.next();
			if (0 != rEntry.resourceName.compareTo(resourceName)) {
				continue;
			}
			
			CounterEntry firstCounter = null;
			Iterator<CounterEntry> firstIterator = rEntry.counterEntries.iterator();
			while (firstIterator.hasNext()) {
				firstCounter = firstIterator.next();
				if (0 != firstCounter.counterName.compareTo(firstCounterName)) {
					continue;
				}
				break;
			}
			
			CounterEntry secondCounter = null;
			Iterator<CounterEntry> secondIterator = rEntry.counterEntries.iterator();
			while (secondIterator.hasNext()) {
				secondCounter = secondIterator.next();
				if (0 != secondCounter.counterName.compareTo(secondCounterName)) {
					continue;
				}
				break;
			}
			
			// Each search loop leaves its variable on the last entry when no name matches, so the
			// names are checked again; if either counter is missing, the resource is skipped.
			if (null == firstCounter || 0 != firstCounter.counterName.compareTo(firstCounterName)
					|| null == secondCounter || 0 != secondCounter.counterName.compareTo(secondCounterName)) {
				break;
			}
			
			for (InstanceEntry firstInstance : firstCounter.instances) {
				for (InstanceEntry secondInstance : secondCounter.instances) {
					if (0 != firstInstance.instanceName.compareTo(secondInstance.instanceName)) {
						continue;
					}
					
					/* We now have the same instances of each read/write ops counter */
					
					long firstValue = 0;
					// A null slot counts as 0.
					if (null != firstInstance.samples[sampleIndex]) {
						firstValue = Long.parseLong(firstInstance.samples[sampleIndex]);
					}
					long secondValue = 0;
					if (null != secondInstance.samples[sampleIndex]) {
						secondValue = Long.parseLong(secondInstance.samples[sampleIndex]);
					}
					long totalValue = firstValue + secondValue;
					long ratio = 0;
					if (0 != totalValue) {
						ratio = (long) ((firstValue * 100.0) / totalValue);
					}
					saveInstanceData(rEntry.resourceName, firstInstance.instanceName, "read_write_ratio",ratio);
					break;
				}
			}
			break;
		}
	}
	
	/**
	 * Sleeps until the current second of the minute equals timeOffset. For example, second 50 with
	 * offset 20 gives 30 and a 30 s sleep; second 10 with offset 20 gives -10 and a 10 s sleep;
	 * equal values give no sleep.
	 */
	private void initialTimeSync(int timeOffset) throws Exception {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("ss");
		int iCurrentSeconds =  0;
		int iStartTimeSeconds = 0;
		int sleepDura = 0;
		
		iCurrentSeconds = Integer.parseInt(sdf.format(date));
		logPerf(LogLevel.INFO, "doInitialTimeSyncup : " +
				"Time offset for current probe is " + timeOffset + ". " + "Current seconds is " + iCurrentSeconds);
		
		iStartTimeSeconds = iCurrentSeconds - timeOffset;
		if(0 < iStartTimeSeconds) {
			sleepDura = 60 - iStartTimeSeconds; 
		}
		else if(0 > iStartTimeSeconds) {
			sleepDura = -iStartTimeSeconds;
		}
		
		/*
		 *  Wait sleepDura seconds so that the first sample starts
		 *  at the probe's offset second of the minute.
		 */
		logPerf(LogLevel.INFO, "Perf : doInitialTimeSyncUp : sleeping for " + sleepDura + " seconds to start the 1st sample.");
		Thread.sleep(sleepDura * 1000);
	}
	
	
	/**
	 * Outer try: loadConfig wraps all its failures in IOException, which is handled by the
	 * IOException branch below. Inside the loop, every exception is logged by the inner catch,
	 * which then waits one sampling interval and lets the loop continue with its state intact.
	 */
	public void run() {
		long saveMillisCounter = 0;
		
		try {
			// read all the configuration parameters
			loadConfig();
			
			int timeOffset = 0;
			boolean firstTime = true;
			while (false == isShutdownRequested()) {
				try {
					// detect if it's a cmode type of system
					detectClusterMode();
					
					// if it's a cmode system, then use the clusterName as the NetApp name
					// else find the name of the "netapp system".
					setNetAppServerName();
					
					reportStatus("PADUL_DATA_COLLECTION_IS_STARTED" , false, probeConfig);
					
					/* Stop when the configured run-time of the probe is over. */
					if(!ProbeController.getInstance().isWithinRunTime(probeConfig))
					{
						logPerf( LogLevel.WARNING, "Configured run-time is over. Stopping now." );
						reportStatus("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION" , false, probeConfig);
						return;
					}
					
					if (true == firstTime) {
						timeOffset = getTimeOffset("NetApp", deviceIp);

						reportStatus("Doing initial time sync up", false, probeConfig);
						
						initialTimeSync(timeOffset);
						// If the number of samples are greater than 15, it implies modification at config side. 
						// In this case switch to default values and dont consider modifications to update interval and sampling interval.
						if (m_numberOfSamplesInMetric > 15) {
							logPerf(LogLevel.INFO, "m_numberOfSamplesInMetric > 15. Current value of m_numberOfSamplesInMetric = (" + m_numberOfSamplesInMetric + ").");
							logPerf(LogLevel.INFO, "Forcing default values for metricUpdateIntervalInSecs and samplingIntervalInSecs.");
							
							m_metricUpdateIntervalInSecs = 900;
							m_samplingIntervalInSecs = 60;
							m_numberOfSamplesInMetric =
									m_metricUpdateIntervalInSecs / m_samplingIntervalInSecs;
							logPerf(LogLevel.INFO, "Now m_numberOfSamplesInMetric = (" + m_numberOfSamplesInMetric + ").");
						}
						
						logPerf(LogLevel.INFO, "Staring Perf main loop at: " + ConfigLoader.getTime(TimeZone.getTimeZone("UTC")));
						
						reportStatus("Fetching counter meta data", false, probeConfig);
						/*
						 * Fetch meta data only once and not more than once.
						 */
						for (ResourceConfig rc : resourceConfigs) {
							// A mode that is neither "cmode" nor "7mode", including "", is used on
							// both kinds of system.
							if (!clustered && rc.mode.equalsIgnoreCase("cmode"))
								continue;
							else if (clustered && rc.mode.equalsIgnoreCase("7mode"))
								continue;
							try {
								collectCounterMetadata(rc.resourceName);
							} catch (Exception ex) {
								logPerf(LogLevel.ERROR, "Inner level exception: " + ConfigLoader.getStackTrace(ex));
							}
						}
						reportStatus("Dumping counter meta data", false, probeConfig);
						dumpCounterMetadata();
						firstTime = false;	// resetting first time
					}					
					// Taken before fetching, so the sleep below subtracts the time spent fetching
					// and processing.
					long timeStamp = System.currentTimeMillis();
					reportStatus("PADUL_DATA_COLLECTION_IS_IN_PROGRESS" , false, probeConfig);
					
					for (ResourceConfig rc : resourceConfigs) {
						if (!clustered && rc.mode.equalsIgnoreCase("cmode"))
							continue;
						else if (clustered && rc.mode.equalsIgnoreCase("7mode"))
							continue;
						try {
							if (clustered)
								fetchClusterCounterValues(rc.counters, rc.resourceName);
							else
								fetchCounterValues(rc.counters, rc.resourceName);
						}
						catch (Exception ex) {
							logPerf(LogLevel.ERROR, "Inner level exception: " + ConfigLoader.getStackTrace(ex));
						}
					}
					
					// The first sample only seeds previousValues, because deltas and averages need
					// a prior value; processing starts with the second sample at sampleIndex 1.
					if (0 == previousValues.size()) {
						// do nothing
					}
					else {
						processCurrentCounters();
						// compare the instance data with previously collected data and store it
						
						if (sampleIndex >= m_numberOfSamplesInMetric) {
							dumpMetricsToFile(saveMillisCounter);
							reportStatus("PADUL_PERFORMANCE_FILE_HAS_BEEN_CREATED", false, probeConfig);
							recordCollectionTime(new Date(), probeConfig);
							super.scheduleNextCollection(new Date(), m_metricUpdateIntervalInSecs, probeConfig);
							
							sampleIndex = 1;
							// reset the instance lists for the next cycle of data sampling
							// clear off the lists of instances of all resources, counters collected 
							resetInstanceLists();
						}
						else {
							sampleIndex = sampleIndex + 1;
						}
					}
					// While sampleIndex is 1, the timestamp is recorded: first at the seed sample,
					// then overwritten by the sample that actually fills slot 1.
					if (sampleIndex == 1)
						saveMillisCounter = timeStamp;
					
					savePreviousValues();
					currentValues.clear();
					
					long nextTimeStamp = System.currentTimeMillis();
					// For example, a 60 s interval with 4.5 s of work sleeps 55500 ms; work longer
					// than the interval skips the sleep.
					long sleepTime = ((m_samplingIntervalInSecs * 1000) - (nextTimeStamp - timeStamp));
					
					if(sleepTime < 0)
					{
						logPerf(LogLevel.INFO, "Skipping sleep due to excessive processing time ...");
					}
					else
					{
						logPerf(LogLevel.INFO, "Sleeping for " + sleepTime + " millisecs.");
						Thread.sleep(sleepTime);//sleeping
					} 
				} catch (Exception ex) {
					logPerf(LogLevel.ERROR, "Inner level exception: " + ConfigLoader.getStackTrace(ex));
					// This sleep is outside the inner try, so an interrupt here reaches the outer
					// handlers and ends run.
					Thread.sleep(m_samplingIntervalInSecs * 1000);
				}
			}
			reportStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", false, probeConfig);
			Logger.log(LogCategory.PROBE, "PRBLW_[%S]_[%S]_GOT_SHUTDOWN_REQUEST._PERFORMANCE_THREAD_IS_RETURNING.", new Object[] { siteName, deviceIp } );
		} catch (NaAuthenticationException e) {
			reportStatus("Invalid credentials", true, probeConfig);
			logPerf(LogLevel.ERROR, "Outer level exception: " + ConfigLoader.getStackTrace(e));
			System.err.println("Bad login/password.");
		} catch (NaAPIFailedException ae) {
			reportStatus("API failed", true, probeConfig);
			logPerf(LogLevel.ERROR, "Outer level exception: " + ConfigLoader.getStackTrace(ae));
			System.err.println("API failed. Reason: (" + ae.getReason() + ")");
		} catch (IOException ie) {
			reportStatus("PADUL_ERROR_IN_DATA_COLLECTION", true, probeConfig);
			logPerf(LogLevel.ERROR, "Outer level exception: " + ConfigLoader.getStackTrace(ie));
			System.err.println("IO exception. Msg = (" + ie.getMessage() + ").");
		} catch (NaProtocolException pe) {
			reportStatus("PADUL_ERROR_IN_DATA_COLLECTION", true, probeConfig);
			logPerf(LogLevel.ERROR, "Outer level exception: " + ConfigLoader.getStackTrace(pe));
			System.err.println("NaProtocol exception. Msg = (" + pe.getMessage() + ").");
		} catch (Exception e) {
			reportStatus("PADUL_ERROR_IN_DATA_COLLECTION", true, probeConfig);
			logPerf(LogLevel.ERROR, "Outer level exception: " + ConfigLoader.getStackTrace(e));
			System.err.println("Exception found. Msg = (" + e.getMessage() + ").");
		}
	}
	
	/**
	 * Clustered systems are named by cluster-identity-get and others by system-get-info. An empty
	 * or null name is raised as an exception, logged and rethrown, so the whole sample is skipped.
	 * clusterName is used in written lines in both modes.
	 */
	private void setNetAppServerName() throws Exception {
		NaElement xi = null;
		
		try {
			if (clustered) {
				xi = new NaElement("cluster-identity-get");
				
				NaElement outel = server.invokeElem(xi);
				
				NaElement aels = outel.getChildByName("attributes");
				
				NaElement ael = aels.getChildByName("cluster-identity-info");
				
				ael = ael.getChildByName("cluster-name");
				
				String data = ael.getContent();	
				clusterName = data;
				if (clusterName == null || clusterName.equals("")) {
					throw new Exception("Not able to find NetApp Storage name.");
				}
			}
			else {
				xi = new NaElement("system-get-info");
				
				NaElement outel = server.invokeElem(xi);
				
				NaElement aels = outel.getChildByName("system-info");
				
				NaElement ael = aels.getChildByName("system-name");
				
				String data = ael.getContent();	
				
				clusterName = data;
				if (clusterName == null || clusterName.equals("")) {
					throw new Exception("Not able to find NetApp Storage name.");
				}
			}
			logPerf(LogLevel.INFO, "NetApp Server name: [" + clusterName + "].");
		}
		catch (Exception ex) {
			Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_IN_SETNETAPPSERVERNAME_<COL>_%S", new Object[] { siteName, deviceIp,
					ConfigLoader.getStackTrace(ex)
			});
			throw ex;
		}
	}
	
	/**
	 * Reads the probe configuration, creates the performance folder and
	 * sets up the connection to the NetApp server.
	 */
	private void loadConfig()
			throws NaAuthenticationException, NaAPIFailedException, NaProtocolException, IOException {
		try {
			rootDrive = config.getPerfConfigVal("RootDrive", "C:");
			logPerf(LogLevel.INFO, "Root drive = (" + rootDrive + ").");
			
			siteName = config.getPerfConfigVal("SiteName", "");
			logPerf(LogLevel.INFO, "Site name = (" + siteName + ").");
	
			xslBasePath = config.getPerfConfigVal("conf.netapp.folder", "");
			logPerf(LogLevel.INFO, "XSL file base path = [" + xslBasePath + "].");
	
			// getPerfConfigVal is called twice; m_version is kept only if the call returns null.
			m_version = (null != config.getPerfConfigVal("Version", "10")) ?
					config.getPerfConfigVal("Version", "10") : m_version;
			logPerf(LogLevel.INFO, "Probe version = (" + m_version + ").");
			
			apiMajorVersion = Integer.parseInt(config.getPerfConfigVal("NetAppMajorVersion", "1"));
			logPerf(LogLevel.INFO, "NetApp API major version = (" + apiMajorVersion + ").");
			
			apiMinorVersion = Integer.parseInt(config.getPerfConfigVal("NetAppMinorVersion", "7"));
			logPerf(LogLevel.INFO, "NetApp API minor version = (" + apiMinorVersion + ").");
			
			filerName = config.getPerfConfigVal("Filer", "");
			// Backslashes are removed, so "\\host" becomes "host", which is then used as the
			// device address and in paths.
			filerName = filerName.replace("\\", "");
			deviceIp = filerName;
			logPerf(LogLevel.INFO, "NetApp device IP = (" + deviceIp + ").");
			
			String perfFolderName = config.getPerfConfigVal("PerfFolderName", "Performance");
			// For example "C:/site1/NetApp_host/Performance".
			perfFolder = rootDrive + "/" + siteName + "/NetApp_" + deviceIp + "/" + perfFolderName;
			logPerf(LogLevel.INFO, "Perf folder path = (" + perfFolder + ").");
			
			File performanceFolder = new File(perfFolder);
			performanceFolder.mkdirs();
			logPerf(LogLevel.INFO, "Created perf folder. Path = (" + perfFolder + ").");
	
			loginUser = config.getPerfConfigVal("Username", "");
			logPerf(LogLevel.INFO, "NetApp login user = (" + loginUser + ").");
			
			loginPassword = CryptoUtils.decrypt(config.getPerfConfigVal("Password", ""));
			
			m_metricUpdateIntervalInSecs = Integer.parseInt(config.getPerfConfigVal("NetAppMetricUpdateIntervalInSecs", "900"));
			logPerf(LogLevel.INFO, "Metric update interval = (" + m_metricUpdateIntervalInSecs + ").");
			
			m_samplingIntervalInSecs = Integer.parseInt(config.getPerfConfigVal("NetAppSamplingIntervalInSecs", "60"));
			logPerf(LogLevel.INFO, "Sampling interval = (" + m_samplingIntervalInSecs + ").");
			
			// Integer division: 900 / 60 = 15 and 1000 / 60 = 16, with the remainder dropped; a
			// sampling interval of 0 throws ArithmeticException, which is wrapped as IOException
			// below.
			m_numberOfSamplesInMetric =
					m_metricUpdateIntervalInSecs / m_samplingIntervalInSecs;
				
			logPerf(LogLevel.INFO, "Number of samples in Metric = (" + m_numberOfSamplesInMetric + ").");
				
			String strResourceName;
			// For "volume, cifs-vserver", the names are trimmed and read from keys such as
			// "NetAppResource.perf.cifs-vserver.counters", while the stored resource name becomes
			// "cifs:vserver".
			String[] resourceNames = config.getPerfConfigVal("NetAppResource.perf.resources", "").split(",");
			
			for (int i = 0; i < resourceNames.length; i++) {
				strResourceName = resourceNames[i].trim();
				String uncompressedCounters = config.getPerfConfigVal(
						"NetAppResource.perf." + strResourceName + ".counters", "");
				logPerf(LogLevel.INFO, "Resource name = (" + strResourceName + "). Counters = (" + uncompressedCounters + ").");
				// Counter names are not trimmed here; the fetch methods trim them when building
				// requests.
				String[] counters = uncompressedCounters.split(",");
				
				String uncompressedExcludedCounters = config.getPerfConfigVal(
						"NetAppResource.perf." + strResourceName + ".noPerfDumpCounters", "");
				logPerf(LogLevel.INFO, "Resource name = (" + strResourceName + "). No Perf Data Dump Counters = (" + uncompressedExcludedCounters + ").");
				String[] excludedCounters = uncompressedExcludedCounters.split(",");
				
				String mode = config.getPerfConfigVal(
						"NetAppResource.perf." + strResourceName + ".mode", "");
				resourceConfigs.add(new ResourceConfig(strResourceName.replace('-', ':'), counters, excludedCounters, mode));
			}
	
			// No request is sent here; the first call to the server is made by detectClusterMode
			// in run.
			server = new NaServer(deviceIp, apiMajorVersion, apiMinorVersion);
			server.setStyle(1);
			server.setTransportType(2);
			server.setPort(443);
			server.setAdminUser(loginUser, loginPassword);
		}
		catch (Exception ex) {
			Logger.log(LogCategory.PROBE, "PRBLF_[%S]_[%S]_EXCEPTION_IN_DUMPCONFIG_<COL>_%S", new Object[] { siteName, deviceIp,
					ConfigLoader.getStackTrace(ex)
			});
			// Every failure in loading, including a number that cannot be parsed, surfaces as
			// IOException.
			throw new IOException(ex);
		}
	}
	
	/**
	 * The loop reads the flag only at the top of each iteration, so a sleep in progress still
	 * finishes before run stops.
	 */
	public void setShutdownRequested() {
		Logger.log(LogCategory.PROBE, "PRBLI_[%S]_[%S]_ENTERED_IN_SETSHUTDOWNREQUESTED().", new Object[] { siteName, deviceIp } );
		shutdownRequested  = true;
	}

	public boolean isShutdownRequested() {
		return shutdownRequested;
	}

	/**
	 * Only stored and returned here; the run loop does not read it.
	 */
	public void setRuntimeOver(boolean over) {
		runtimeOver = over;
	}

	public boolean isRuntimeOver() {
		return runtimeOver;
	}

	/**
	 * Sets clustered to true only when the reply has an "is-clustered" child whose content equals
	 * "true", ignoring case; a missing child means false.
	 */
	private void detectClusterMode() throws Exception {
		NaElement xi = new NaElement("system-get-version");
		NaElement outel = null;
		try {
			outel = server.invokeElem(xi);
		} catch (Exception e) {
			logPerf(LogLevel.ERROR, "Exception in invokeElem() call. " + ConfigLoader.getStackTrace(e));
			throw e;
		}
		
		NaElement isCluster = outel.getChildByName("is-clustered");
		if (isCluster == null) {
			clustered = false;
		} 
		else {
			String data = isCluster.getContent();
			if (0 == data.compareToIgnoreCase("true"))
				clustered = true;
			else
				clustered = false;
		}
	}

	/**
	 * Used only to name output folders. cifs:vserver and volume:vserver both map to the
	 * "naVserver" folder, so counters with the same name from both resources append to the same
	 * file.
	 */
	private String mapResourceName(String resName) {
		
		if(resName.equalsIgnoreCase("cifs:vserver")) {
			return "vserver";
		}
		if(resName.equalsIgnoreCase("cifs:node")) {
			return "node";
		}
		if(resName.equalsIgnoreCase("volume:vserver")) {
			return "vserver";
		}
		if(resName.equalsIgnoreCase("volume:node")) {
			return "node";
		}
		if(resName.equalsIgnoreCase("nfsv3:node")) {
			return "node";
		}
		if(resName.equalsIgnoreCase("processor:node")) {
			return "node";
		}
		return resName;
	}
	
	/*
	 * only applies to cifs latency counters
	 */
	private long adjustLatency(String resName, String counterName, long latencyValue) {
		// For cifs:vserver or cifs:node and the three named counters, the value is divided by 1000
		// with integer division, so 2500 becomes 2; all other values are returned unchanged.
		long latency = latencyValue;
		
		if((resName.equalsIgnoreCase("cifs:vserver") || resName.equalsIgnoreCase("cifs:node")) && 
				(counterName.equalsIgnoreCase("cifs_read_latency")||
				counterName.equalsIgnoreCase("cifs_write_latency")||
				counterName.equalsIgnoreCase("cifs_latency"))) {
			latency = latencyValue / 1000;
		}
		return latency;
	}
}
