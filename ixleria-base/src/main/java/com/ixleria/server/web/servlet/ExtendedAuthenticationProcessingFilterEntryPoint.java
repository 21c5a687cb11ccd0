/*
 * Login entry point that keeps the query string on the login URL and remembers the page the user
 * first requested.
 */
package com.ixleria.server.web.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.AuthenticationException;
import org.springframework.security.ui.webapp.AuthenticationProcessingFilterEntryPoint;

public class ExtendedAuthenticationProcessingFilterEntryPoint extends AuthenticationProcessingFilterEntryPoint {

	@Override
	public void commence(ServletRequest request, ServletResponse response, AuthenticationException authException) throws IOException, ServletException {
		super.commence(request, response, authException);
		String originalPath = ((HttpServletRequest) request).getRequestURL().toString();
		String queryString = ((HttpServletRequest) request).getQueryString();
		if (queryString != null) {
			originalPath += "?" + queryString;
		}
		((HttpServletRequest) request).getSession().setAttribute(LoginRedirectFilter.LAST_URL_REDIRECT_KEY, originalPath);

	}

	@Override
	protected String determineUrlToUseForThisRequest(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) {	
		// Keep the original query string on the login URL
		String url = super.determineUrlToUseForThisRequest(request, response, authException);
		String queryString = request.getQueryString();
		if (queryString != null) {
			// A request for "/app.zul?a=1" thus sends the user to the login URL with "?a=1"
			// appended.
			url += "?" + queryString;
		}
		return url;
	}
	
}
