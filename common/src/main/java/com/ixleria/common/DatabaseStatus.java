/*
 * Enumerates database states, each carrying a numeric code, a state label key, an i18n key, an
 * icon style name and a sort value. getDatabaseStatus turns a connection-enabled flag and a raw
 * code into one of these constants, falling back to DISABLED or UNKNOWN.
 */
package com.ixleria.common;

public enum DatabaseStatus implements Status{
	ONLINE(0, "Labels.database.status.online",
			"Labels.database.status.online", "instance-up", 20), 
	DATABASE_RESTORING(1, "Labels.database.status.restoring",
			"Labels.database.status.restoring", "instance-down", 14), 			
	DATABASE_STATUS_RECOVERING(2,
			"Labels.database.status.recovering",
			"Labels.database.status.recovering", "instance-down", 15), 
	DATABASE_STATUS_RECOVERY_PENDING(3,
			"Labels.database.status.recovery.pending",
			"Labels.database.status.recovery.pending", "instance-down", 16), 
	DATABASE_STATUS_SUSPECT(4,
			"Labels.database.status.suspect",
			"Labels.database.status.suspect", "instance-down", 2), 
	DATABASE_STATUS_EMERGENCY(5,
			"Labels.database.status.emergency",
			"Labels.database.status.emergency", "instance-down", 1), 
	DATABASE_STATUS_OFFLINE(6,
	"Labels.database.status.offline",
	"Labels.database.status.offline", "instance-down", 11),
	DATABASE_STATUS_COPYING(
			7,
			"Labels.database.status.copying",
			"Labels.database.status.copying", "instance-down", 13), 
	DATABASE_STATUS_DELETED(
			99,
			"Labels.database.status.deleted",
			"Labels.database.status.deleted", "instance-error", 12), 
	DATABASE_STATUS_INSTANCE_DOWN(100,
			"Labels.database.status.instance.down",
			"Labels.database.status.instance.down", "instance-error", 3), 
	ERROR(1000,
		"Labels.error",
		"Labels.error", "instance-error", 0),
	/**
	 * UNKNOWN (1001) and DISABLED (1002) are the fallbacks getDatabaseStatus returns for an
	 * unmatched or null code and for a disabled connection.
	 */
	UNKNOWN(
			1001,
			"Labels.n_a",
			"Labels.Unknown", "instance-up", 40), DISABLED(1002,
			"Labels.disabled",
			"Labels.disabled", "instance-disabled", 30);

	private int code;
	private String state;
	private String i18Nkey;
	private String iconURL;
	/**
	 * Each enum constant is a single shared instance, so setSortValue changes the value that every
	 * caller sees for that constant.
	 */
	private Integer sortValue;

	private DatabaseStatus(final int code, final String state, final String i18Nkey,
			final String iconURL, final Integer sortValue) {
		this.code = code;
		this.state = state;
		this.i18Nkey = i18Nkey;
		this.iconURL = iconURL;
		this.sortValue = sortValue;
	}

	public int getCode() {
		return code;
	}

	public String getState() {
		return state;
	}

	public String getI18Nkey() {
		return i18Nkey;
	}
	
	public String getIconURL() {
		return iconURL;
	}

	public Integer getSortValue() {
		return this.sortValue;
	}

	public void setSortValue(final Integer sortValue) {
		this.sortValue = sortValue;
	}

	/**
	 * A disabled connection gives DISABLED whatever the code is. A null code gives UNKNOWN.
	 * Otherwise the constants are scanned for a matching code. For example, (true, 6) gives
	 * DATABASE_STATUS_OFFLINE, (true, 42) gives UNKNOWN, and (false, 0) gives DISABLED.
	 */
	public static DatabaseStatus getDatabaseStatus(final boolean isConnectionEnabled,
			final Integer code) {
		DatabaseStatus dbStatus;
		if (isConnectionEnabled) {
			if (code == null) {
				dbStatus = DatabaseStatus.UNKNOWN;
			} else {
				dbStatus = DatabaseStatus.UNKNOWN;
				DatabaseStatus[] databaseStatuses = DatabaseStatus.values();
				for (DatabaseStatus status : databaseStatuses) {
					// The Integer code is unboxed here, which cannot throw because the null case
					// was branched off above.
					if (status.getCode() == code) {
						dbStatus = status;
						break;
					}
				}
			}
		} else {
			dbStatus = DatabaseStatus.DISABLED;
		}
		return dbStatus;
	}
}
