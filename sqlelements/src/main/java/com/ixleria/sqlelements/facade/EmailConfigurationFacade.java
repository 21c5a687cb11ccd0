package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.CoreException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

/**
 * The e-mail settings of the service.
 */
public class EmailConfigurationFacade {

    /** The server name the service reports while no SMTP server is set. */
    private static final String NO_SMTP_SERVER = "none";

    /**
     * Each call builds a new client, so nothing is cached and every call asks the service again.
     */
    public static EmailConfiguration getEmailConfiguration() throws RestException {
        return new SQLelementsRestClient().getEmailConfiguration();
    }

    public static void setEmailConfiguration(EmailConfiguration configuration) throws RestException {
        new SQLelementsRestClient().setEmailConfiguration(configuration);
    }

    public static void sendTestEmail(EmailConfiguration configuration) throws RestException {
        new SQLelementsRestClient().sendTestEmail(configuration);
    }

    /**
     * @return whether an SMTP server is set (a name other than empty or "none")
     */
    public static boolean isEmailServerConfigured() throws CoreException {
        try {
            String serverName = getEmailConfiguration().getSmtpServerName();
            // Blank is tested after trimming, but "none" is matched exactly: "None" or " none "
            // counts as a configured server.
            return serverName != null && !serverName.trim().isEmpty() && !NO_SMTP_SERVER.equals(serverName);
        } catch (RestException e) {
            // The REST failure stays as the cause under an i18n key.
            throw new CoreException(e, "Messages.exception-occurred-getting-email-configuration");
        }
    }
}
