/*
 * Enumerates instance connection and registration states, each with a numeric code, a state label
 * key, an i18n key, an icon style name, a description message key and a sort value. Some constants
 * carry an empty description key. getInstanceStatus picks NOT_REGISTERED or DISABLED from the
 * discovery and enable flags, and otherwise looks the connection code up among all constants.
 * Every field has a setter, and because each constant is one shared instance, a setter call
 * changes that constant for all users.
 */
package com.ixleria.common;

public enum InstanceStatus implements Status{
	UNKNOWN(0, "Labels.n_a", "Labels.Unknown", "instance-unknown",
			"Messages.instance-status-description-unknown", 40), 
	CONNECTED(1, "Labels.up", "Labels.up", "instance-up", "", 20), 			 
	AUTHENTICATION_FAILURE(2, "Labels.authentication-faliure",
			"Labels.authentication-faliure", "instance-error",
			"Messages.instance-status-description-authentication-failure", 0), 
	/**
	 * CONNECTION_FAILED through SERVER_CONNECTION_TIMEOUT share the state key Labels.down and the
	 * sort value 10. They differ only in their i18n and description keys.
	 */
	CONNECTION_FAILED(
			3,
			"Labels.down",
			"Labels.connection-faliure",
			"instance-down",
			"Messages.instance-status-description-connection-failed", 10), 
	CONNECTION_TIMEOUT(
			4,
			"Labels.down",
			"Labels.connection-timeout",
			"instance-down",
			"Messages.instance-status-description-connection-timeout", 10), 
	SERVER_CONNECTION_FAILED(
			5,
			"Labels.down",
			"Labels.server-connection-failure",
			"instance-down",
			"Messages.instance-status-description-server-connection-failed", 10), 
	SERVER_CONNECTION_TIMEOUT(
			6,
			"Labels.down",
			"Labels.server-connection-timeout",
			"instance-down",
			"Messages.instance-status-description-server-connection-timeout", 10),
	UNSUPPORTED_SQL_SERVER_VERSION(7,
			"Labels.unsupported-sql-server-version",
			"Labels.unsupported-sql-server-version", "instance-error",
			"Messages.instance-status-description-unsupported-sql-server-version", 4),
	UNKNOWN_ERROR(
			8,
			"Messages.unknown-error",
			"Labels.error",
			"instance-error",
			"Messages.instance-status-description-unknown" , 3),
	FAILED_RESPONSE_CHECK(9, "Labels.unresponsive",
			"Labels.failed-response-check", "instance-down",
			"Messages.instance-status-description-connection-unresponsive" , 2),
	SLOW(1000, "Labels.slow", "Labels.slow", "instance-slow", "" , 11),
	DISABLED(1001, "Labels.disabled", "Labels.disabled", "instance-disabled", "" , 30),
	ERROR(1002, "Labels.error", "Labels.error", "instance-error", 
			"Messages.instance-status-description-unknown", 1), 
	ENABLED(1003, "Labels.up", "Labels.enabled", "instance-up", "" ,20), 
	NOT_REGISTERED(1004, "Labels.n_a", "Labels.not-registered",
			"instance-unknown",
			"Messages.instance-status-description-unregistered", 40), 
	DISCOVERED(1005, "Labels.discovered", "Labels.discovered",
					"instance-unknown",
					"Messages.instance-status-description-unregistered", 40),
	IGNORED(1006, "Labels.ignored", "Labels.ignored",
					"instance-unknown",
					"Messages.instance-status-description-unregistered", 40),
	LICENSED(1007, "Labels.licensed", "Labels.licensed", "instance-up", "", 20);

	private int code;
	private String state;
	private String i18Nkey;
	private String iconURL;
	private String i18NDescriptionKey;
	private Integer sortValue;

	private InstanceStatus(final int code, final String state, final String i18Nkey,
			final String iconURL, final String i18NDescriptionKey,
			final Integer sortValue) {
		this.code = code;
		this.state = state;
		this.i18Nkey = i18Nkey;
		this.iconURL = iconURL;
		this.i18NDescriptionKey = i18NDescriptionKey;
		this.sortValue = sortValue;
	}

	public int getCode() {
		return code;
	}

	/**
	 * getInstanceStatus compares against getCode() of each constant at call time, so changing a
	 * code here changes which connStatus maps to this constant.
	 */
	public void setCode(final int code) {
		this.code = code;
	}

	public String getState() {
		return state;
	}

	public void setState(final String state) {
		this.state = state;
	}

	public String getI18Nkey() {
		return i18Nkey;
	}
	public void setI18Nkey(final String i18Nkey) {
		this.i18Nkey = i18Nkey;
	}
	public String getIconURL() {
		return iconURL;
	}
	public void setIconURL(final String iconURL) {
		this.iconURL = iconURL;
	}
	public String getI18NDescriptionKey() {
		return i18NDescriptionKey;
	}
	public void setI18NDescriptionKey(final String i18nDescriptionKey) {
		i18NDescriptionKey = i18nDescriptionKey;
	}
	public Integer getSortValue() {
		return this.sortValue;
	}
	public void setSortValue(final Integer sortValue) {
		this.sortValue = sortValue;
	}

	
	/**
	 * Any null argument gives UNKNOWN, and that check must come first because the Boolean flags
	 * are unboxed below. If the instance is not discovered, the result is NOT_REGISTERED even when
	 * it is enabled. If it is discovered but not enabled, the result is DISABLED. For example,
	 * (true, true, 4) gives CONNECTION_TIMEOUT, (true, true, 50) gives UNKNOWN, and (false, true,
	 * 1) gives NOT_REGISTERED.
	 */
	public static InstanceStatus getInstanceStatus(final Boolean isDiscovered,
			final Boolean isEnabled,
			final Integer connStatus) {

		// if any parameter is not available then
		// send unknown status
		if (isDiscovered == null || isEnabled == null || connStatus == null)
			return InstanceStatus.UNKNOWN;

		InstanceStatus instanceStatus;

		if (isDiscovered) {
			if (isEnabled) {
				// check connection status
				instanceStatus = InstanceStatus.UNKNOWN;

				// The scan covers every constant, not only codes 0 to 9, so a connStatus of 1000
				// yields SLOW. All codes are distinct, so the first match is the only match.
				for (InstanceStatus status : InstanceStatus.values()) {
					if (status.getCode() == connStatus) {
						instanceStatus = status;
						break;
					}
				}

			} else {
				instanceStatus = InstanceStatus.DISABLED;
			}
		} else {
			instanceStatus = InstanceStatus.NOT_REGISTERED;
		}
		return instanceStatus;
	}

}
