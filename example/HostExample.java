/*
 * What the collector's web admin (the host, not part of this project) does with the NetApp probe's
 * wizard and connection-test classes, against the stand-in systems. Run after the build:
 *   java -cp "target/classes:target/lib/*" -Dnetapp.standin=stubs/filers example/HostExample.java
 */
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.probe.ConfigLoader;
import com.cs.probe.NetAppConnectionVerifier;
import com.cs.probe.NetAppPerfCollector;
import com.cs.probe.NetAppProbe;
import com.cs.probe.NetAppProbeWizardAction;
import com.cs.probe.ProbeController;
import com.cs.probe.ProbeHandle;

import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Drives the NetApp probe's wizard action, connection verifier and two probe threads in the order
 * the admin host uses them, printing each outcome.
 */
public class HostExample {

	public static void main(String[] args) throws Exception {
		// A NetApp probe the appliance already has: filer7's settings.
		Properties filer7 = new Properties();
		// try-with-resources closes the file; a missing conf/filer7.properties throws out of main
		// before anything is registered.
		try (FileInputStream in = new FileInputStream("conf/filer7.properties")) {
			filer7.load(in);
		}
		ProbeConfig registered = new ProbeConfig("NetApp", filer7);
		// Registering filer7 first puts its settings in the list that
		// ProbeValidator.hasProbeWithSameConfiguration walks when the wizards below are validated.
		ProbeController.getInstance().getProbes().add(registered);

		addProbe("same SiteName and Filer as filer7", "SiteA", "filer7", "probeuser", "Filer7pass");
		addProbe("cluster1, right credentials", "SiteA", "cluster1", "admin", "Cluster1pass");
		addProbe("cluster1, wrong password", "SiteA", "cluster1", "admin", "wrong");

		StringBuilder message = new StringBuilder();
		System.out.println("Verifier on the registered probe: " + new NetAppConnectionVerifier().test(registered, message, null));
		Properties noPassword = new Properties();
		// putAll copies the entries into a separate Properties, so removing Password here leaves
		// registered's own settings intact.
		noPassword.putAll(filer7);
		noPassword.remove("Password");
		// Clears whatever the first test wrote, so the printed reason belongs to the second test
		// only.
		message.setLength(0);
		boolean verified = new NetAppConnectionVerifier().test(new ProbeConfig("NetApp", noPassword), message, null);
		System.out.println("Verifier on a probe with no Password: " + verified + " (" + message + ")");

		// Start the registered probe's two threads, as the appliance does.
		ConfigLoader loader = new ConfigLoader();
		// Later loads overwrite same-named keys, so filer7's values win over common ones; a file
		// that can't be read is only logged.
		loader.LoadConfig("conf/common.properties");
		loader.LoadConfig("conf/filer7.properties");
		ProbeHandle handle = new NetAppProbe(loader, registered).createProbeTask(loader, registered);
		NetAppPerfCollector perf = new NetAppPerfCollector(loader, registered, handle);
		handle.start();
		perf.start();
		// Waiting for both threads before reading Status means the printed value is whatever it
		// holds after both have ended.
		handle.join();
		perf.join();
		System.out.println("Probe threads ended with status: " + registered.getProps().getProperty("Status"));
	}

	private static void addProbe(String what, String site, String filer, String user, String password) throws Exception {
		WizardData data = new WizardData();
		data.setFieldValue("SiteName", site);
		data.setFieldValue("Filer", filer);
		data.setFieldValue("Username", user);
		data.setFieldValue("Password", password);
		WizardActionResult result = new NetAppProbeWizardAction(data).process(Locale.ENGLISH);
		// A refused action returns here, before the validator is touched, so nothing is joined for
		// it.
		if (!result.getStatus()) {
			System.out.println("Wizard, " + what + ": refused: " + result.getMessage());
			return;
		}
		// When the validator has been started, join waits for its run() to end, so getStatus shows
		// Passed or Failed rather than the initial Running.
		data.getValidator().join();
		System.out.println("Wizard, " + what + ": validator " + data.getValidator().getStatus() + " " + data.getValidator().getMessage());
	}
}
