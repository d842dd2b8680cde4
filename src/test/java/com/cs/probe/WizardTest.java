/*
 * Checks three parts of the NetApp setup wizard. The wizard action refuses a probe matching one
 * already in ProbeController and otherwise starts a validator. The validator reports failure
 * messages, and the connection verifier tests a saved probe's properties. Wizard fields hold the
 * password as typed, while saved probe properties hold it encrypted and Base64-encoded.
 */
package com.cs.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

public class WizardTest {

	private static WizardData fields(String filer, String user, String password) {
		WizardData data = new WizardData();
		data.setFieldValue("SiteName", "SiteA");
		data.setFieldValue("Filer", filer);
		data.setFieldValue("Username", user);
		data.setFieldValue("Password", password);
		return data;
	}

	/**
	 * The password given here must already be in encrypted form; the last case of the verifier
	 * test shows a plain one refused.
	 */
	private static Properties probeProps(String filer, String user, String encryptedPassword) {
		Properties props = new Properties();
		props.setProperty("SiteName", "SiteA");
		props.setProperty("Filer", filer);
		props.setProperty("Username", user);
		props.setProperty("Password", encryptedPassword);
		return props;
	}

	@Test
	public void wizardActionRefusesADuplicateAndOtherwiseStartsTheValidator() throws Exception {
		ProbeConfig existing = new ProbeConfig("NetApp", probeProps("filer7", "probeuser", "ZG8K7bRti2+CxTU8JEE79Q=="));
		// ProbeController is one shared instance, so the probe is removed again in finally to keep
		// it from other tests.
		ProbeController.getInstance().getProbes().add(existing);
		try {
			// Same filer and user as the saved probe, so the action refuses, even though this
			// password is plain and the saved one encrypted.
			WizardActionResult refused = new NetAppProbeWizardAction(fields("filer7", "probeuser", "Filer7pass")).process(Locale.ENGLISH);
			assertFalse(refused.getStatus());
			assertEquals("A probe with the same details is already configured.", refused.getMessage());

			WizardData data = fields("cluster1", "admin", "Cluster1pass");
			// Accepting the wizard puts a validator on the data and starts it; join waits up to
			// 10000 ms for it to finish.
			assertTrue(new NetAppProbeWizardAction(data).process(Locale.ENGLISH).getStatus());
			data.getValidator().join(10000);
			assertEquals(ValidatorStatusEnum.Passed, data.getValidator().getStatus());
		} finally {
			ProbeController.getInstance().getProbes().remove(existing);
		}
	}

	@Test
	public void validatorFailsOnMissingDataOrAFailedConnection() throws Exception {
		String[][] cases = { { "", "admin", "Cluster1pass", "Insufficient data" },
				{ "cluster1", "admin", "wrong", "Unable to connect to NetApp storage system." },
				{ "nosuchfiler", "admin", "Cluster1pass", "Unable to connect to NetApp storage system." } };
		for (String[] c : cases) {
			// run() is called directly, so the check runs on this thread and its status is final
			// when it returns.
			NetAppValidator validator = new NetAppValidator(fields(c[0], c[1], c[2]), null, 1);
			validator.run();
			// The filer value labels which case failed.
			assertEquals(c[0], ValidatorStatusEnum.Failed, validator.getStatus());
			assertEquals(c[3], validator.getMessage());
		}
	}

	@Test
	public void verifierNeedsFilerUserAndADecryptablePassword() {
		StringBuilder message = new StringBuilder();
		// A null context is enough for the verifier.
		assertTrue(new NetAppConnectionVerifier().test(new ProbeConfig("NetApp",
				probeProps("filer7", "probeuser", "ZG8K7bRti2+CxTU8JEE79Q==")), message, null));
		for (String missing : new String[] { "Filer", "Username", "Password" }) {
			Properties props = probeProps("filer7", "probeuser", "ZG8K7bRti2+CxTU8JEE79Q==");
			props.remove(missing);
			// The builder is emptied each time, so each check sees only its own case's message.
			message.setLength(0);
			assertFalse(missing, new NetAppConnectionVerifier().test(new ProbeConfig("NetApp", props), message, null));
			assertEquals("Insufficient data", message.toString());
		}
		message.setLength(0);
		// A password that isn't in encrypted form gets the same message as a missing field.
		assertFalse(new NetAppConnectionVerifier().test(new ProbeConfig("NetApp",
				probeProps("filer7", "probeuser", "not-encrypted")), message, null));
		assertEquals("Insufficient data", message.toString());
	}
}
