/*
 * Validates the NetApp step of the probe setup wizard and also serves as a connection verifier for
 * stored configurations. The wizard path runs through process(), which reads the filer, user name
 * and password fields and tests the connection. On failure it sets the inherited message and
 * status to Failed; on success it leaves them untouched. The test() path reads the same three
 * values from config properties, decrypting the password first, and follows the same steps as
 * NetAppConnectionVerifier.
 */
package com.cs.probe;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.List;
import java.util.Properties;

import org.apache.click.Context;

public class NetAppValidator extends ProbeValidator implements ConnectionVerifier
{

    public NetAppValidator(WizardData wizardData, List<WizardRepetitiveStepData> stepData, int currentStep)
    {
        // Passes the probe type name and the field names SiteName and Filer to the base wizard
        // validator.
        super(wizardData, stepData, currentStep, "NetApp", new String[] {"SiteName", "Filer"});
    }

    /**
     * Left empty, so the per-row check does nothing for this probe type and this validator's
     * connection check lives in process().
     */
    @Override
    protected void process(WizardRepetitiveStepData checkedData) throws InterruptedException
    {
    }

    @Override
    protected void process() throws InterruptedException
    {
        String  filer       = getFieldValue("Filer").trim();
        String  username    = getFieldValue("Username").trim();
        // The password is not trimmed, so leading or trailing spaces are sent exactly as entered.
        String  password    = getFieldValue("Password");
        StringBuilder error = new StringBuilder();

        if (!NetAppUtil.testConnection(filer, username, password, error))
        {
            // A failure that appended no text still gets a non-empty message, so the wizard never
            // shows a blank error.
            if (error.length() == 0)
            {
                error.append("Unknown error");
            }
            message = error.toString();
            status  = ValidatorStatusEnum.Failed;
            return;
        }
    }

    public boolean test(ProbeConfig config, StringBuilder message, Context context)
    {
        Logger.debug("NetAppConnectionVerifier::test() => Entered.");
        Properties props = config.getProps();

        if (props == null)
        {
            if (message != null)
            {
                message.append("Insufficient data");
            }
            Logger.log("CORLE_NETAPPCONNECTIONVERIFIER<COL>TEST<COL>_EMPTY_CONFIG_PROPERTIES");
            return false;
        }

        String  filer      = props.getProperty("Filer");
        String  username   = props.getProperty("Username");
        String  password   = "";

        try {
            password   = CryptoUtils.decrypt(props.getProperty("Password"));
        }
        catch (Exception e)
        {
            Logger.log("CORLE_NETAPPCONNECTIONVERIFIER<COL>_ERROR_IN_DECRYPTING_PASSWORD<COL>_%S",e.getMessage());
        }

        if (FileCopier.isEmpty(filer) || FileCopier.isEmpty(username) || FileCopier.isEmpty(password))
        {
            if (message != null)
            {
                message.append("Insufficient data");
            }
            Logger.log("CORLE_NETAPPCONNECTIONVERIFIER<COL>TEST<COL>_INSUFFICIENT_DATA");
            return false;
        }
        return NetAppUtil.testConnection(filer, username, password, message);
    }

}
