/*
 * The service's SMTP settings, read from the JSON, edited through setters and sent back. Jackson
 * maps the annotated fields in both directions. The port is an Integer, so a missing port stays
 * null instead of becoming 0. toList has a setter but no getter: code sets it before sending and
 * never reads it back, while its annotation still writes it to the JSON.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The SMTP settings the service sends its e-mails with; the password travels encrypted
 * (see EncryptionHelper), the recipients only with a test mail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailConfiguration {

    @JsonProperty("FromAddr")
    private String fromAddr;
    @JsonProperty("ReplyToAddr")
    private String replyToAddr;
    @JsonProperty("Footer")
    private String footer;
    @JsonProperty("SmtpServerName")
    private String smtpServerName;
    /**
     * Null when the JSON lacks the port or carries null; unboxing that null into an int throws
     * NullPointerException.
     */
    @JsonProperty("SmtpServerPort")
    private Integer smtpServerPort;
    @JsonProperty("UseSSL")
    private boolean useSSL;
    @JsonProperty("UserName")
    private String userName;
    /**
     * Holds whatever text is set; encryption is not done in this class.
     */
    @JsonProperty("EncryptedPassword")
    private String encryptedPassword;
    /**
     * Stays null unless setToList is called, so an ordinary read and write-back never supplies
     * recipients from this object.
     */
    @JsonProperty("ToList")
    private String toList;

    public String getFromAddr() {
        return fromAddr;
    }

    public void setFromAddr(String fromAddr) {
        this.fromAddr = fromAddr;
    }

    public String getReplyToAddr() {
        return replyToAddr;
    }

    public void setReplyToAddr(String replyToAddr) {
        this.replyToAddr = replyToAddr;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getSmtpServerName() {
        return smtpServerName;
    }

    public void setSmtpServerName(String smtpServerName) {
        this.smtpServerName = smtpServerName;
    }

    public Integer getSmtpServerPort() {
        return smtpServerPort;
    }

    public void setSmtpServerPort(Integer smtpServerPort) {
        this.smtpServerPort = smtpServerPort;
    }

    public boolean getUseSSL() {
        return useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public void setToList(String toList) {
        this.toList = toList;
    }
}
