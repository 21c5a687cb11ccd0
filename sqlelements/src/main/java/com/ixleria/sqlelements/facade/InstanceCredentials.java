/*
 * Holds the two connection accounts of an instance in one JSON object. Each account is an account
 * type plus a username and password that may be null. Both types start as
 * USE_SQL_ELEMENTS_SERVICE_ACCOUNT until a setter or the JSON changes them. AccountType supplies
 * the label keys and the choices allowed for each connection, and two credential objects are equal
 * only when all six fields match.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The accounts SQL Elements uses to reach an instance: one for SQL Server, one for WMI.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceCredentials {

    /**
     * How an account is given; sent as its ordinal.
     */
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    public enum AccountType {
        /**
         * Because of the NUMBER shape, each constant travels as its ordinal: this one is 0,
         * WINDOWS_USER_ACCOUNT is 1 and SQL_SERVER_USER_ACCOUNT is 2. Reordering or inserting
         * constants changes the numbers sent and read.
         */
        USE_SQL_ELEMENTS_SERVICE_ACCOUNT("Labels.use-sql-elements-service-account"),
        WINDOWS_USER_ACCOUNT("Labels.windows-user-account"),
        SQL_SERVER_USER_ACCOUNT("Labels.sql-server-user-account");

        private final String i18nKey;

        AccountType(String i18nKey) {
            this.i18nKey = i18nKey;
        }

        public String getI18nKey() {
            return i18nKey;
        }

        /**
         * @return the account types that can reach SQL Server: all of them
         */
        public static List<AccountType> getSqlAccountTypes() {
            // Builds a new mutable list in declaration order on each call, so a caller may change
            // it without affecting later calls.
            List<AccountType> types = new ArrayList<AccountType>();
            for (AccountType type : values()) {
                types.add(type);
            }
            return types;
        }

        /**
         * @return the account types that can reach WMI: all but the SQL Server login
         */
        public static List<AccountType> getWmiAccountTypes() {
            List<AccountType> types = new ArrayList<AccountType>();
            for (AccountType type : values()) {
                // Leaves two entries: the service account first, then the Windows account.
                if (type != SQL_SERVER_USER_ACCOUNT) {
                    types.add(type);
                }
            }
            return types;
        }
    }

    /**
     * Starts as the service account, so the JSON omitting the key or a caller never setting it
     * both leave this default.
     */
    @JsonProperty("SqlAccountType")
    private AccountType sqlAccountType = AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT;
    @JsonProperty("SqlUsername")
    private String sqlUsername;
    @JsonProperty("SqlPassword")
    private String sqlPassword;
    @JsonProperty("WmiAccountType")
    private AccountType wmiAccountType = AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT;
    @JsonProperty("WmiUsername")
    private String wmiUsername;
    @JsonProperty("WmiPassword")
    private String wmiPassword;

    public AccountType getSqlAccountType() {
        return sqlAccountType;
    }

    public void setSqlAccountType(AccountType sqlAccountType) {
        this.sqlAccountType = sqlAccountType;
    }

    public String getSqlUsername() {
        return sqlUsername;
    }

    public void setSqlUsername(String sqlUsername) {
        this.sqlUsername = sqlUsername;
    }

    public String getSqlPassword() {
        return sqlPassword;
    }

    public void setSqlPassword(String sqlPassword) {
        this.sqlPassword = sqlPassword;
    }

    public AccountType getWmiAccountType() {
        return wmiAccountType;
    }

    public void setWmiAccountType(AccountType wmiAccountType) {
        this.wmiAccountType = wmiAccountType;
    }

    public String getWmiUsername() {
        return wmiUsername;
    }

    public void setWmiUsername(String wmiUsername) {
        this.wmiUsername = wmiUsername;
    }

    public String getWmiPassword() {
        return wmiPassword;
    }

    public void setWmiPassword(String wmiPassword) {
        this.wmiPassword = wmiPassword;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof InstanceCredentials)) {
            return false;
        }
        InstanceCredentials that = (InstanceCredentials) other;
        // Enums are compared by identity and strings with Objects.equals, so two null usernames
        // count as equal. Passwords take part, so a changed password alone makes two objects
        // unequal.
        return sqlAccountType == that.sqlAccountType && Objects.equals(sqlUsername, that.sqlUsername)
                && Objects.equals(sqlPassword, that.sqlPassword) && wmiAccountType == that.wmiAccountType
                && Objects.equals(wmiUsername, that.wmiUsername) && Objects.equals(wmiPassword, that.wmiPassword);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hash(sqlAccountType, sqlUsername, sqlPassword, wmiAccountType, wmiUsername, wmiPassword);
    }
}
