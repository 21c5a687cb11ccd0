/*
 * Serves as the JSON form of an instance, both as the service returns it and when sent inside
 * SQLelementsBulkInstance. Jackson binds the @JsonProperty keys and skips unknown ones, while
 * @JsonIgnore keeps the two derived getters out of the JSON. Status comes from InstanceStatus and
 * the version sort value from InstanceHelper. Credentials and tags are nested in the same object.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.common.InstanceStatus;
import com.ixleria.common.SQLVersion;
import com.ixleria.sqlelements.helpers.InstanceHelper;

import java.util.List;

/**
 * A SQL Server instance as the SQL Elements service keeps it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SQLelementsInstance {

    @JsonProperty("Id")
    private int id;
    @JsonProperty("SqlServerName")
    private String sqlServerName;
    @JsonProperty("Owner")
    private String owner;
    @JsonProperty("Location")
    private String location;
    @JsonProperty("Comments")
    private String comments;
    /**
     * Primitive, so a missing key reads as false and reaches InstanceStatus as not enabled.
     */
    @JsonProperty("IsEnabled")
    private boolean enabled;
    /**
     * Has no getter or setter; callers see it only through getStatus.
     */
    @JsonProperty("IsRegistered")
    private boolean registered;
    /**
     * Boxed so an unsent state stays null for InstanceStatus.
     */
    @JsonProperty("InstanceState")
    private Integer instanceState;
    @JsonProperty("Port")
    private int port;
    @JsonProperty("SqlVersion")
    private String sqlVersion;
    /**
     * Bound to the DisplaySqlVersion key despite the shorter field name; getDispSqlVersion returns
     * it.
     */
    @JsonProperty("DisplaySqlVersion")
    private String dispSqlVersion;
    @JsonProperty("InstanceCredentials")
    private InstanceCredentials instanceCredentials;
    /**
     * These three flags are boxed and have setters only, so any flag left unset stays null.
     */
    @JsonProperty("IntegratedSecurity")
    private Boolean integratedSecurity;
    @JsonProperty("IntegratedWindowsImpersonation")
    private Boolean integratedWindowsImpersonation;
    @JsonProperty("SkipValidation")
    private Boolean skipValidation;
    /**
     * setTags stores the list it is given as is, so later changes to that list show here.
     */
    @JsonProperty("Tags")
    private List<SQLelementsTag> tags;

    public int getId() {
        return id;
    }

    public String getSqlServerName() {
        return sqlServerName;
    }

    public void setSqlServerName(String sqlServerName) {
        this.sqlServerName = sqlServerName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the state of the instance: NOT_REGISTERED while it is only discovered, DISABLED
     *         while it is not monitored, else the state the service last found
     */
    @JsonIgnore
    public InstanceStatus getStatus() {
        return InstanceStatus.getInstanceStatus(registered, enabled, instanceState);
    }

    public int getPort() {
        return port;
    }

    public String getSqlVersion() {
        return sqlVersion;
    }

    public String getDispSqlVersion() {
        return dispSqlVersion;
    }

    public InstanceCredentials getInstanceCredentials() {
        return instanceCredentials;
    }

    public void setInstanceCredentials(InstanceCredentials instanceCredentials) {
        this.instanceCredentials = instanceCredentials;
    }

    public void setIntegratedSecurity(Boolean integratedSecurity) {
        this.integratedSecurity = integratedSecurity;
    }

    public void setIntegratedWindowsImpersonation(Boolean integratedWindowsImpersonation) {
        this.integratedWindowsImpersonation = integratedWindowsImpersonation;
    }

    public void setSkipValidation(Boolean skipValidation) {
        this.skipValidation = skipValidation;
    }

    public List<SQLelementsTag> getTags() {
        return tags;
    }

    public void setTags(List<SQLelementsTag> tags) {
        this.tags = tags;
    }

    /**
     * @return the version to sort by; a missing version sorts last
     */
    @JsonIgnore
    public SQLVersion getDisplayVersionSortValue() {
        // Sorts by the raw SqlVersion, not the display text; InstanceHelper turns it into an
        // SQLVersion.
        return InstanceHelper.getVersionSortValue(getSqlVersion());
    }
}
