package com.ixleria.server.auth;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.ui.WebAuthenticationDetails;

/**
 * Details of a sign-in: the address and session it came from.
 */
public class BaseAuthenticationDetails extends WebAuthenticationDetails {
    private static final long serialVersionUID = 1L;

    /**
     * WebAuthenticationDetails takes the remote address and session id from the request.
     */
    public BaseAuthenticationDetails(HttpServletRequest request) {
        super(request);
    }
}
