package com.ixleria.sqlelements.rest.alerts;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * The health checks. The ordinal is the metric id the service knows them by; id 0 stands for
 * every health check.
 */
@JsonFormat(shape = JsonFormat.Shape.NUMBER)
public enum AlertMetrics {
    /**
     * The ordinal is the id sent and read, so add new checks only at the end and never reorder.
     */
    ALL,
    INSTANCE_DOWN,
    INSTANCE_SLOW,
    INSTANCE_UNABLE_TO_MONITOR,
    INSTANCE_UNABLE_TO_MONITOR_HOST,
    INSTANCE_PARTIALLY_MONITORED,
    INSTANCE_OPTIMIZE_ADHOC_ENABLED,
    INSTANCE_XP_CMD_SHELL_ENABLED,
    TEMPDB_FILE_SIZE_INCONSISTENT,
    VOLUME_GETTING_FULL,
    DATABASE_STATE,
    DATABASE_NEVER_BACKUP,
    DATABASE_STALE_BACKUP,
    DATABASE_CHECK_DB_NEVER,
    DATABASE_CHECK_DB_LONG_TIME,
    DATABASE_AUTO_SHRINK_ENABLED,
    DATABASE_DATA_GETTING_FULL,
    DATABASE_LOG_GETTING_FULL
}
