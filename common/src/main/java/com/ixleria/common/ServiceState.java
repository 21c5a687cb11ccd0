/*
 * Lists service states by integer code, each paired with an i18n key, and getServiceState turns a
 * code back into its constant. The codes are not contiguous: 1, 2, 10 to 200, and values above 202
 * have no constant.
 */
package com.ixleria.common;

public enum ServiceState {

	UNKNOWN(0, "Labels.service-state-unknown"),
	REPOSITORY_CREATING(3, "Labels.service-state-repository-creating"), 
	REPOSITORY_UPGRADING(4, "Labels.service-state-repository-upgrading"), 
	REPOSITORY_ACCESS_ERROR(5, "Labels.service-state-repository-access-error"), 
	REPOSITORY_CREATE_ERROR(6, "Labels.service-state-repository-create-error"), 
	REPOSITORY_UPGRADE_ERROR(7, "Labels.service-state-repository-upgrade-error"), 
	BETA_REPOSITORY_FOUND(8, "Labels.beta-repository-not-supported"), 
	GENERAL_ERROR(9, "Labels.service-state-general-error"),
	CORE_SERVICES_ERROR(201, "Labels.service-state-core-services-error"), 
	SCHEDULER_ERROR(202, "Labels.service-state-scheduler-error");

	private ServiceState(int code, String i18Nkey) {
		this.code = code;
		this.i18Nkey = i18Nkey;
	}

	private int code;
	private String i18Nkey;

	public int getCode() {
		return code;
	}

	public String getI18Nkey() {
		return i18Nkey;
	}

	/**
	 * Performs a linear scan over values(). UNKNOWN owns code 0 and is also the fallback, so 0 and
	 * any unmatched code such as 1 or 203 give the same result.
	 */
	public static ServiceState getServiceState(int code) {
		ServiceState serviceState = ServiceState.UNKNOWN;
		ServiceState[] serviceStates = ServiceState.values();
		for (ServiceState serviceStateTemp : serviceStates) {
			if (serviceStateTemp.getCode() == code) {
				serviceState = serviceStateTemp;
				break;
			}
		}
		return serviceState;
	}
}
