/*
 * Logout filter whose two overrides only delegate to LogoutFilter, so logout URL matching, handler
 * calls and the target URL all follow the parent's behaviour.
 */
package com.ixleria.server.web.servlet;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.ui.logout.LogoutFilter;
import org.springframework.security.ui.logout.LogoutHandler;

public class ExtendedLogoutFilter extends LogoutFilter {

	public ExtendedLogoutFilter(String filterProcessUrl, LogoutHandler[] handlers) {
		// The filter URL and handlers are passed unchanged to the parent.
		super(filterProcessUrl, handlers);
	}

	@Override
	public void doFilterHttp(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException,ServletException {
		super.doFilterHttp(request, response, chain);
	}
	
	
	@Override
	protected String determineTargetUrl(HttpServletRequest request,
			HttpServletResponse response) {
		return super.determineTargetUrl(request, response);
	}

	
}
