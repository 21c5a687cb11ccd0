/*
 * Maps the integer status code of a LicenseDetails to a localized status label through a switch.
 * Input that is not a license gives an empty string.
 */
package com.ixleria.sqlelements.ui.converter;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.LicenseDetails;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class LicenseStatusConverter implements TypeConverter {

    @Override
    public Object coerceToBean(Object val, Component component) {
        return null; // not implemented since we don't need to convert to bean, only convert to component attributes
    }

    @Override
    public Object coerceToUi(Object val, Component component) {
        if (val != null && val instanceof LicenseDetails) {
            LicenseDetails licenseDetails = (LicenseDetails) val;
            // Codes 0, 1 and 2 map to ok, expired and exceeded-count.
            switch (licenseDetails.getStatus()) {
                case 0:
                    return ELFunctions.getLabel("Labels.license.status.ok");
                case 1:
                    return ELFunctions.getLabel("Labels.license.status.expired");
                case 2:
                    return ELFunctions.getLabel("Labels.license.status.exceeded.count");
                // Every other code, for example 3 or -1, is reported with the invalid-key label
                // rather than being rejected.
                default:
                    return ELFunctions.getLabel("Labels.license.status.invalid.key");
            }

        } else {
            return "";
        }

    }
}
