package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

public class LicenseDetailsFacade {

    public static LicenseDetails getLicenseDetails() throws RestException {
        return new SQLelementsRestClient().getLicenseDetails();
    }

    /**
     * Applies a licence key; a key the service refuses fails with a RestException.
     */
    public static LicenseDetails setLicense(String licenseKey) throws RestException {
        // Returns the licence as the service holds it after the key is applied, so no second read
        // is needed.
        return new SQLelementsRestClient().setLicense(licenseKey);
    }
}
