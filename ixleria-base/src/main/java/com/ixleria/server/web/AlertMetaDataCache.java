package com.ixleria.server.web;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.alerts.AlertFacade;
import com.ixleria.sqlelements.rest.alerts.AlertMetaData;
import com.ixleria.sqlelements.rest.alerts.AlertMetrics;

import java.util.EnumMap;
import java.util.Map;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

/**
 * The health checks' meta data (templates, links, rank), read once from the SQL Elements service.
 */
public class AlertMetaDataCache {
    private static final Logger logger = LoggerFactory.getLogger(AlertMetaDataCache.class);

    private static Map<AlertMetrics, AlertMetaData> metaDataByMetric;

    /**
     * @return the meta data of the health check, or null when the service has none or cannot be read
     */
    public static synchronized AlertMetaData getMetaDataForMetric(AlertMetrics metric) {
        // Loaded on the first call; a failed read caches nothing, so later calls try the service
        // again.
        if (metaDataByMetric == null) {
            try {
                Map<AlertMetrics, AlertMetaData> map = new EnumMap<>(AlertMetrics.class);
                for (AlertMetaData metaData : new AlertFacade().getAllAlertMetaData()) {
                    // A meta data id is taken as the position in AlertMetrics.values(), so the
                    // enum order must match the service's ids; an id outside that range throws
                    // ArrayIndexOutOfBoundsException.
                    map.put(AlertMetrics.values()[metaData.getId()], metaData);
                }
                // Set only once the map is complete, so a failure partway leaves no half-filled
                // cache.
                metaDataByMetric = map;
            } catch (RestException e) {
                logger.error(e, e.getMsgKey(), e.getVarArgs());
                return null;
            }
        }
        return metaDataByMetric.get(metric);
    }
}
