package com.ixleria.sqlelements.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The outcome of adding or testing one instance: error code 0 when it succeeded, 1 with a message
 * when it failed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SQLInstanceConnectionStatus {

    @JsonProperty("SqlServerName")
    private String sqlServerName;
    /**
     * A primitive, so a missing ErrorCode reads as 0, the same as success.
     */
    @JsonProperty("ErrorCode")
    private int errorCode;
    @JsonProperty("ErrorMsg")
    private String errorMsg;

    /**
     * Jackson needs this no-argument constructor to build the object when reading JSON.
     */
    public SQLInstanceConnectionStatus() {
    }

    public SQLInstanceConnectionStatus(String sqlServerName, int errorCode, String errorMsg) {
        this.sqlServerName = sqlServerName;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getSqlServerName() {
        return sqlServerName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
