package com.cs.core.web.wizard.data;

import com.cs.web.probe.admin.ProbeValidator;

import java.util.HashMap;
import java.util.Map;

/** The values the user entered in a wizard's fields, and the validator that checks them. */
public class WizardData {

	private final Map<String, String> fieldValues = new HashMap<String, String>();
	private ProbeValidator validator;

	public String getFieldValue(String name) {
		return fieldValues.get(name);
	}

	public void setFieldValue(String name, String value) {
		fieldValues.put(name, value);
	}

	public ProbeValidator getValidator() {
		return validator;
	}

	public void setValidator(ProbeValidator validator) {
		this.validator = validator;
	}
}
