/*
 * Carries a user's id, user name, e-mail, enabled flag and user type, each mapped to a JSON
 * property, and doubles as the Spring Security UserDetails of the signed-in user. The authority,
 * password and account-status methods give fixed answers and are marked @JsonIgnore, so they never
 * appear in the JSON. Only isEnabled comes from the data.
 */
package com.ixleria.core.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.userdetails.UserDetails;

/**
 * A console user as the core services keep it; it is also the principal of the signed-in
 * user's Authentication, every user holding the authority ROLE_USER.
 */
public class User implements UserDetails {

    /**
     * Needed because UserDetails is Serializable, for example when the principal is kept in an
     * HTTP session.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("Id")
    private int id;

    @JsonProperty("UserName")
    private String username;

    @JsonProperty("Email")
    private String email;

    @JsonProperty("Enabled")
    private boolean enabled;

    @JsonProperty("UserType")
    private int userType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @JsonIgnore
    public GrantedAuthority[] getAuthorities() {
        // A new one-element array on each call; userType and the roles of the data play no part in
        // it.
        return new GrantedAuthority[] {new GrantedAuthorityImpl("ROLE_USER")};
    }

    /** The core services check the password; the console keeps none. */
    @JsonIgnore
    public String getPassword() {
        // The provider keeps the password typed at sign-in as the token's credentials, so nothing
        // here depends on it.
        return null;
    }

    @JsonIgnore
    public boolean isAccountNonExpired() {
        // This and the next two checks always pass, leaving isEnabled as the only account state
        // the data can switch off.
        return true;
    }

    @JsonIgnore
    public boolean isAccountNonLocked() {
        return true;
    }

    @JsonIgnore
    public boolean isCredentialsNonExpired() {
        return true;
    }
}
