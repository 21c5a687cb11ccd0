/*
 * Maps byte recovery-model IDs to constants that each carry an i18n key. getRecoveryModel scans
 * the constants and falls back to UNKNOWN when no ID matches.
 */
package com.ixleria.common;

public enum RecoveryModel{
	FULL((byte) 1, "Labels.recovery-model-full"), 
	BULK_LOGGED((byte) 2, "Labels.recovery-model-bulk-logged"), 
	SIMPLE((byte) 3, "Labels.recovery-model-simple"), 
	UNKNOWN((byte) 0xFF, "Labels.Unknown");
	
	private byte recoveryModel;
	private String i18Nkey;
	
	public byte getRecoveryModel() {
		return recoveryModel;
	}
	public String getI18Nkey() {
		return i18Nkey;
	}

	private RecoveryModel(byte recoveryModel, String i18Nkey) {
		this.recoveryModel = recoveryModel;
		this.i18Nkey = i18Nkey;
	}
	
	/**
	 * UNKNOWN's ID (byte) 0xFF is -1 as a signed byte, so an input of -1 matches UNKNOWN directly.
	 * For example, 2 gives BULK_LOGGED and 9 gives UNKNOWN.
	 */
	public static RecoveryModel getRecoveryModel(byte recoveryModelID) {
		RecoveryModel recoveryModel = RecoveryModel.UNKNOWN;
		RecoveryModel[] recoveryModels = RecoveryModel.values();
		for(RecoveryModel rm : recoveryModels) {
			if(rm.getRecoveryModel() == recoveryModelID) {
				recoveryModel = rm;
				break;
			}
		}
		return recoveryModel;
	}
}
