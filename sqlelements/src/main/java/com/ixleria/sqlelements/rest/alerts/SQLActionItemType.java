package com.ixleria.sqlelements.rest.alerts;

/**
 * What recommendations to ask for: one summary per health check, or every single finding.
 */
public enum SQLActionItemType {
    /**
     * Sent and read by name, e.g. type=DETAIL in the query.
     */
    SUMMARY,
    DETAIL
}
