/*
 * Opens a NetApp management API session to a filer with the given credentials and sends one
 * system-get-version request. A reply with no exception counts as a successful connection; any
 * exception yields false plus a message for the caller.
 */
package com.cs.probe;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NetAppUtil
{

    private static int apiMajorVersion = 1;
    private static int apiMinorVersion = 3;

    public static boolean testConnection(String filer, String username, String password, StringBuilder message)
    {
        Logger.debug("NetAppUtil::testConnection() => Entered.");

        // Checked here as well because the validator calls this method directly with form values
        // rather than through the verifier's own check.
        if (FileCopier.isEmpty(filer) || FileCopier.isEmpty(username) || FileCopier.isEmpty(password))
        {
            Logger.log("CORLE_NETAPPUTIL<COL>TESTCONNECTION<COL>_INSUFFICIENT_DATA");
            if (message != null)
            {
                message.append("Insufficient data");
            }
            return false;
        }

        try {
            NaServer naServer = new NaServer(filer, apiMajorVersion, apiMinorVersion);
            naServer.setStyle(1);
            naServer.setTransportType(2);
            naServer.setPort(443);
            naServer.setAdminUser(username, password);
            NaElement versionRequest = new NaElement("system-get-version");
            naServer.invokeElem(versionRequest);
            return true;
        }
        catch (Exception e)
        {
            // Only the filer and user name go into the trace; the password is left out.
            Logger.trace(e, "NetAppUtil:testConnection: Got exception with url:%s, user: %s", new Object[] {filer, username} );
            if (message != null)
            {
                message.append("Unable to connect to NetApp storage system.");
            }
        }
        return false;
    }

}
