/*
 * Wraps the SQL Elements REST client for health check calls, with a new client per call. The write
 * methods turn a RestException into an AlertException that carries a message key per operation, so
 * callers get a localized error, while getAllAlertMetaData lets the RestException through. The
 * single-alert methods wrap their argument in a one-element list and delegate to the list
 * variants.
 */
package com.ixleria.sqlelements.rest.alerts;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.Arrays;
import java.util.List;

/**
 * Health check operations over the SQL Elements REST client.
 */
public class AlertFacade {

    /**
     * @return the meta data, with their templates, of every health check
     */
    public List<AlertMetaData> getAllAlertMetaData() throws RestException {
        // AlertMetrics.ALL, metric id 0, asks for every health check in one call.
        return new SQLelementsRestClient().getAlertMetaData(AlertMetrics.ALL, true);
    }

    public void setAlertEnabled(AlertMetrics metric) throws AlertException {
        try {
            new SQLelementsRestClient().setAlertEnabled(metric);
        } catch (RestException e) {
            throw new AlertException(e, "Messages.exception-occurred-enabling-alert");
        }
    }

    public void setAlertDisabled(AlertMetrics metric) throws AlertException {
        try {
            new SQLelementsRestClient().setAlertDisabled(metric);
        } catch (RestException e) {
            throw new AlertException(e, "Messages.exception-occurred-disabling-alert");
        }
    }

    public void clearAlert(SQLRecommendation alert) throws AlertException {
        // Arrays.asList gives a fixed-size list of one; a null alert becomes a list holding null.
        clearAlerts(Arrays.asList(alert));
    }

    public void clearAlerts(List<SQLRecommendation> alerts) throws AlertException {
        try {
            new SQLelementsRestClient().clearAlerts(alerts);
        } catch (RestException e) {
            throw new AlertException(e, "Messages.exception-occurred-clearing-alerts");
        }
    }

    public void refreshAlert(SQLRecommendation alert) throws AlertException {
        refreshAlerts(Arrays.asList(alert));
    }

    public void refreshAlerts(List<SQLRecommendation> alerts) throws AlertException {
        try {
            new SQLelementsRestClient().refreshAlerts(alerts);
        } catch (RestException e) {
            throw new AlertException(e, "Messages.exception-occurred-refreshing-alerts");
        }
    }
}
