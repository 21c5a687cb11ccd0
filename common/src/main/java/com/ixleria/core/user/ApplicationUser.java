package com.ixleria.core.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A user with the application and the roles it is granted there.
 */
public class ApplicationUser {

    /**
     * Property names follow the capitalized JSON names of the core services.
     */
    @JsonProperty("User")
    private User user;

    @JsonProperty("ApplicationId")
    private int applicationId;

    @JsonProperty("Roles")
    private String[] roles;

    public ApplicationUser() {
    }

    public ApplicationUser(User user, int applicationId, String[] roles) {
        this.user = user;
        this.applicationId = applicationId;
        // The caller's array itself is kept, so later changes to it show here.
        this.roles = roles;
    }

    public User getUser() {
        return user;
    }
}
