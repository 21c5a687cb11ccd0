package com.ixleria.server;

import com.ixleria.ServerConstants;

/**
 * Checks of e-mail addresses that users type.
 */
public class EmailHelper {

    public static boolean isValidEmailAddress(String address) {
        return address != null && ServerConstants.EMAIL_ADDRESS_PATTERN.matcher(address.trim()).matches();
    }

    /**
     * @return whether addresses is a list of valid addresses separated by ';' or ','
     */
    public static boolean IsValidEmailAddressList(String addresses) {
        if (addresses == null || addresses.trim().isEmpty()) {
            return false;
        }
        for (String address : addresses.split("[;,]", -1)) {
            if (!isValidEmailAddress(address)) {
                return false;
            }
        }
        return true;
    }
}
