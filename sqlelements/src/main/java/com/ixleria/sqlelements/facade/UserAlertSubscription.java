/*
 * Holds one user's opt-in to the health check alert e-mails, read from and written to the service
 * as JSON under UserId and OptIn.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether a user is sent the health check alerts by e-mail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAlertSubscription implements Cloneable {

    /**
     * Boxed, so it can be null; a missing OptIn reads as false.
     */
    @JsonProperty("UserId")
    private Integer userId;
    @JsonProperty("OptIn")
    private boolean optIn;

    public UserAlertSubscription() {
    }

    public UserAlertSubscription(Integer userId, boolean optIn) {
        this.userId = userId;
        this.optIn = optIn;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public boolean getOptIn() {
        return optIn;
    }

    public void setOptIn(boolean optIn) {
        this.optIn = optIn;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
