/*
 * Handles a NetApp probe wizard step: it builds a validator from the wizard data, fails if a probe
 * with the same configuration exists, and otherwise stores and starts the validator.
 */
package com.cs.probe;

import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardAction;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

public class NetAppProbeWizardAction extends WizardAction
{

    public NetAppProbeWizardAction(WizardData data)
    {
        super(data);
    }

    @Override
    public WizardActionResult process(Locale locale)
    {
        WizardActionResult result = new WizardActionResult();
        NetAppValidator  validator = new NetAppValidator(wizardData, null, 1);
        // A duplicate yields status false with a localized message, and the validator is then
        // neither stored nor started.
        if (validator.hasProbeWithSameConfiguration())
        {
            result.setMessage(AppMessages.get(locale, "PADUR_PROBE_WITH_SAME_DETAILS_IS_ALREADY_FOUND"));
            result.setStatus(false);
            return result;
        }
        wizardData.setValidator(validator);
        validator.start();
        result.setStatus(true);
        return result;
    }

}
