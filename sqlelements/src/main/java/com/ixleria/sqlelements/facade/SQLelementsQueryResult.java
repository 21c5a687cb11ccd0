/*
 * Holds one row of an SQL elements query: aggregate totals, per-entity sizes and transaction
 * figures, identity fields, and flags for enabled, drillable and details. Nearly every numeric
 * getter returns -1 instead of a stored non-null value while the row is disabled, and passes a
 * null through unchanged. The mainEntry grouping decides how getStatus and availabilityCheck read
 * the availability code and instance state. getTransactionsPerSec also goes through
 * availabilityCheck, so it needs mainEntry and the related fields filled in first.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.DatabaseStatus;
import com.ixleria.common.InstanceStatus;
import com.ixleria.common.Status;
import com.ixleria.sqlelements.facade.SQLelementsQueryFacade.GroupBy;

public class SQLelementsQueryResult {
	/**
	 * Aggregate totals for grouped rows; availabilityCheck reads databaseCount, totalDataSize and
	 * totalLogSize through their masking getters.
	 */
	private Long databaseCount = null;
	private Long instanceCount = null;
	private Float totalDataSize = null;
	private Float totalDatabaseSize = null;
	private Float totalLogSize = null;
	private Long totalTransactions = null;

	private String name = null;
	private Integer id = null;
	
	private Float dataSize = null;

	private Float databaseSize = null;

	private Integer instanceID = null;
	private String instanceName = null;
	
	private Float logSize = null;

	private String sqlVersion = null;
	private Long transactionsPerSec = null;

	private Integer responseTime = null;
	private Long transactions = null;
	private boolean drillable = false;
	/**
	 * Grouping of this row; stays null unless set, and then getStatus returns null.
	 */
	private GroupBy mainEntry;

	/**
	 * Raw availability code, read unboxed by availabilityCheck for instance and database rows, so
	 * it must be set before that check runs for them.
	 */
	private Integer availability = null;
	/**
	 * Rows start enabled, so the getters return stored values until setEnabled(false) is called.
	 */
	private boolean enabled = true;
	private boolean hasDetails = false;

	private Integer instanceState;
	

	public boolean hasDetails() {
		return hasDetails;
	}

	public void setHasDetails(boolean hasDetails) {
		this.hasDetails = hasDetails;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setAvailability(Integer availability) {
		this.availability = availability;
	}

	public Integer getAvailability() {
		return availability;
	}
	
	/**
	 * Primitive overload that autoboxes into the same Integer field as the Integer setter.
	 */
	public void setAvailability(int availability) {
		this.availability = availability;
	}
	
	public GroupBy getMainEntry() {
		return mainEntry;
	}

	public void setMainEntry(GroupBy mainEntry) {
		this.mainEntry = mainEntry;
	}

	public boolean isDrillable() {
		return drillable;
	}

	public void setDrillable(boolean drillable) {
		this.drillable = drillable;
	}

	public Long getDatabaseCount() {
		// Masking rule shared by the metric getters: a disabled row with a value of 42 returns -1,
		// while a disabled row with a null value still returns null.
		if (isEnabled() == false && databaseCount != null) {
			return -1L;
		}
		return databaseCount;
	}

	public void setDatabaseCount(Long databaseCount) {
		this.databaseCount = databaseCount;
	}

	public Long getInstanceCount() {
		if (isEnabled() == false && instanceCount != null) {
			return -1L;
		}
		return instanceCount;
	}

	public void setInstanceCount(Long instanceCount) {
		this.instanceCount = instanceCount;
	}

	public Float getTotalDataSize() {
		if (isEnabled() == false && totalDataSize != null) {
			return (float)-1;
		}

		return totalDataSize;
	}

	public void setTotalDataSize(Float totalDataSize) {
		this.totalDataSize = totalDataSize;
	}

	public Float getTotalDatabaseSize() {
		if (isEnabled() == false && totalDatabaseSize != null) {
			return (float)-1;
		}

		return totalDatabaseSize;
	}

	public void setTotalDatabaseSize(Float totalDatabaseSize) {
		this.totalDatabaseSize = totalDatabaseSize;
	}

	public Float getTotalLogSize() {
		if (isEnabled() == false && totalLogSize != null) {
			return (float)-1;
		}

		return totalLogSize;
	}

	public void setTotalLogSize(Float totalLogSize) {
		this.totalLogSize = totalLogSize;
	}

	public Long getTotalTransactions() {
		if (isEnabled() == false && totalTransactions != null) {
			return -1L;
		}

		return totalTransactions;
	}

	public void setTotalTransactions(Long totalTransactions) {
		this.totalTransactions = totalTransactions;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public Float getDataSize() {
		if (!isEnabled() && dataSize != null) {
			return (float)-1;
		}
		return dataSize;
	}

	public void setDataSize(Float dataSize) {
		this.dataSize = dataSize;
	}

	public Float getDatabaseSize() {
		if (!isEnabled() && databaseSize != null) {
			return (float)-1;
		}
		return databaseSize;
	}

	public void setDatabaseSize(Float databaseSize) {
		this.databaseSize = databaseSize;
	}
	
	public Integer getInstanceID(){
		return instanceID;
	}
	
	public void setInstanceID(Integer instanceID){
		this.instanceID = instanceID;
	}
	
	public String getInstanceName(){
		return instanceName;
	}
	
	public void setInstanceName(String instanceName){
		this.instanceName = instanceName;
	}
	
	public Float getLogSize() {
		
		if (!isEnabled() && logSize != null) {
			return (float)-1;
		}

		return logSize;
	}

	public void setLogSize(Float logSize) {
		this.logSize = logSize;
	}
	
	public String getSqlVersion() {
		return sqlVersion;
	}

	public void setSqlVersion(String sqlVersion) {
		this.sqlVersion = sqlVersion;
	}
	
	public Long getTransactionsPerSec(){
		// Returns -1 either when the row is disabled with a stored value, or when
		// availabilityCheck fails even though the row is enabled.
		if ((!isEnabled() && transactionsPerSec != null) || !availabilityCheck()) {
			return -1L;
		}
		return transactionsPerSec;
	}
	
	public void setTransactionsPerSec(Long transactionsPerSec){
		this.transactionsPerSec = transactionsPerSec;
	}
	
	public Integer getResponseTime(){
		if (!isEnabled() && responseTime != null) {
			return -1;
		}

		return responseTime;
	}
	
	public void setResponseTime(Integer responseTime){
		this.responseTime = responseTime;
	}
	
	public Long getTransactions(){
		if (!isEnabled() && transactions != null) {
			return -1L;
		}

		return transactions;
	}
	
	public void setTransactions(Long transactions){
		this.transactions = transactions;
	}

	public Integer getInstanceState() {
		return instanceState;
	}

	public void setInstanceState(Integer instanceState) {
		this.instanceState = instanceState;
	}
	
	public Status getStatus(){
		
		if (GroupBy.INSTANCE.equals(getMainEntry())){
			// Instance rows build their status from enabled and instanceState, with true as the
			// first argument; availability is not used.
			return InstanceStatus.getInstanceStatus(true, isEnabled(), getInstanceState());
		} else if (GroupBy.DATABASE.equals(getMainEntry())){
			// Database rows build their status from enabled and the availability code.
			return DatabaseStatus.getDatabaseStatus(isEnabled(), getAvailability());
		}
		
		return null;
		
	}
	
	public boolean availabilityCheck(){
		
		if (GroupBy.INSTANCE.equals(getMainEntry())){
			// Parsed as (1 <= a <= 6) or a == 1000, so 3 and 1000 pass but 0, 7 and 1002 fail.
			if (getAvailability() >=1 && getAvailability() <=6 || getAvailability() == 1000){
				return true;
			} else {
				return false;
			}
		} else if (GroupBy.DATABASE.equals(getMainEntry())){
			if (getAvailability() == 1002){
				return false;
			} else {
				return true;
			}
		} else if (!GroupBy.OWNER.equals(getMainEntry()) && !GroupBy.TAG.equals(getMainEntry()) 
				&& !GroupBy.LOCATION.equals(getMainEntry()) && !GroupBy.VERSION.equals(getMainEntry())){
			return true;
		}
		// Unavailable only when all three totals are exactly zero. The getters mask values, so a
		// disabled group with zero totals sees -1 and passes. These totals must be non-null,
		// because they are unboxed here.
		if (getDatabaseCount() == 0 && getTotalDataSize() == 0 && getTotalLogSize() == 0){
			return false;
		} else {
			return true;	
		}
			
		
	}

}
