/*
 * Base for wizard validators that run as threads: run() calls process(step) for each repetitive
 * step, then process(), and ends Passed unless a subclass set Failed, while an interrupt ends it
 * Failed with a fixed message. status and message are volatile, so a host thread polling getStatus
 * or getMessage sees what the validator thread wrote. hasProbeWithSameConfiguration compares the
 * wizard's key fields with every configured probe of the same type held by ProbeController.
 */
package com.cs.web.probe.admin;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.probe.ProbeController;

import java.util.List;
import java.util.Objects;

/**
 * Checks, in its own thread, what the user entered in a probe's wizard. It ends Passed unless
 * a process step set Failed (with its message).
 */
public abstract class ProbeValidator extends Thread {

	protected WizardData wizardData;
	protected List<WizardRepetitiveStepData> stepData;
	protected int currentStep;
	protected volatile String message = "";
	/**
	 * Starts as Running, so a read before run() finishes reports Running.
	 */
	protected volatile ValidatorStatusEnum status = ValidatorStatusEnum.Running;
	private final String probeType;
	private final String[] keyFields;

	public ProbeValidator(WizardData wizardData, List<WizardRepetitiveStepData> stepData, int currentStep,
			String probeType, String[] keyFields) {
		this.wizardData = wizardData;
		this.stepData = stepData;
		this.currentStep = currentStep;
		this.probeType = probeType;
		this.keyFields = keyFields;
	}

	protected String getFieldValue(String name) {
		return wizardData.getFieldValue(name);
	}

	/** True when a configured probe of the same type has the same values in all the key fields. */
	public boolean hasProbeWithSameConfiguration() {
		for (ProbeConfig probe : ProbeController.getInstance().getProbes()) {
			// probeType must be non-null, since it is the receiver of equals.
			if (!probeType.equals(probe.getType())) {
				continue;
			}
			boolean same = true;
			for (String field : keyFields) {
				// Objects.equals counts a field missing on both sides as equal. With key fields
				// SiteName and Filer, entries SiteA and filer7 match a probe whose props hold
				// those same two values.
				same = same && Objects.equals(getFieldValue(field), probe.getProps().getProperty(field));
			}
			if (same) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		try {
			// With null stepData only the final process() runs.
			if (stepData != null) {
				for (WizardRepetitiveStepData step : stepData) {
					process(step);
				}
			}
			process();
			// A subclass reports failure by setting status to Failed; any other value is
			// overwritten with Passed.
			if (status != ValidatorStatusEnum.Failed) {
				status = ValidatorStatusEnum.Passed;
			}
		} catch (InterruptedException exception) {
			message = "Validation was interrupted";
			status = ValidatorStatusEnum.Failed;
		}
	}

	protected abstract void process(WizardRepetitiveStepData checkedData) throws InterruptedException;

	protected abstract void process() throws InterruptedException;

	public ValidatorStatusEnum getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
