/*
 * Checks a user name and password by calling the core services' authenticate. Spring Security
 * calls it for UsernamePasswordAuthenticationToken requests. It returns an authenticated token
 * whose principal is the returned User.
 */
package com.ixleria.server.auth;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.UserFacade;
import com.ixleria.core.user.User;

import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationException;
import org.springframework.security.AuthenticationServiceException;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.providers.AuthenticationProvider;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

/**
 * Signs users in by asking the core services to check the user name and password; the principal
 * of the resulting Authentication is the core services' User.
 */
public class CoreAuthenticationProvider implements AuthenticationProvider {

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String username = authentication.getName();
        // Null credentials are sent as an empty password.
        String password = authentication.getCredentials() == null ? "" : authentication.getCredentials().toString();
        User user;
        try {
            user = UserFacade.authenticate(username, password);
        } catch (RestException e) {
            // An unreachable or failing service is reported as a service error, kept apart from
            // wrong credentials.
            throw new AuthenticationServiceException(e.getMessage(), e);
        }
        // The services answer null for an unknown user or a wrong password.
        if (user == null) {
            throw new BadCredentialsException("Bad credentials", username);
        }
        // This constructor marks the token authenticated, granting only ROLE_USER.
        UsernamePasswordAuthenticationToken result = new UsernamePasswordAuthenticationToken(user, password, user.getAuthorities());
        // Copies the request's details, such as address and session, onto the result.
        result.setDetails(authentication.getDetails());
        return result;
    }

    @Override
    public boolean supports(Class authentication) {
        // Also accepts subclasses of the token.
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
