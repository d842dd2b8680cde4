package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

/** What a wizard does when its steps are done, on the data they gathered. */
public abstract class WizardAction {

	protected WizardData wizardData;

	public WizardAction(WizardData data) {
		wizardData = data;
	}

	public abstract WizardActionResult process(Locale locale);
}
