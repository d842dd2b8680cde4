package com.cs.core.web.wizard.data;

/** The data of one pass through a wizard step that the user may repeat. */
public class WizardRepetitiveStepData {
}
