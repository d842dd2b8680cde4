/*
 * Checks whether a saved probe configuration can reach a NetApp storage system. It reads the
 * filer, user name and encrypted password from the config properties and decrypts the password. It
 * then hands the three values to NetAppUtil.testConnection, which gives the result and may append
 * a reason to the caller's message buffer.
 */
package com.cs.probe;

import com.cs.core.probe.conf.ProbeConfig;

import java.util.Properties;

import org.apache.click.Context;

public class NetAppConnectionVerifier implements ConnectionVerifier
{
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
        // Starts empty so a failed decryption falls through to the insufficient-data check below
        // instead of reaching the connection attempt.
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
        // Any connection failure text is appended to the same message buffer the caller passed in.
        return NetAppUtil.testConnection(filer, username, password, message);
    }

}
