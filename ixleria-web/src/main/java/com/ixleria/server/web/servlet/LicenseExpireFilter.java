/*
 * Servlet filter that redirects to the license-expired page when the license details are missing
 * or report a status other than zero. When the license is not valid, the full request URL is
 * checked against a fixed list of exclusion patterns, and matching URLs pass through unchanged. If
 * reading the license throws, the error is logged and the request continues down the chain.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.sqlelements.facade.LicenseDetails;
import com.ixleria.sqlelements.facade.LicenseDetailsFacade;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

public class LicenseExpireFilter implements Filter {

	public static final String ZUL_URL = "/licenseExpired.zul";

	protected static final Logger logger = LoggerFactory.getLogger(LicenseExpireFilter.class);

	private static final String[] REDIRECT_EXCLUSION_REGEXS = { "^.*favicon.ico$", "^http://[^/]+/zkau.*$",
			"^http://[^/]+/images.*$", "^http://[^/]+/css.*$",
			"^http://[^/]+/login.zul.*$", ".*j_spring_security_check.*" };

	@Override
	public void destroy() {

	}

	/**
	 * String.matches requires the whole URL to match a pattern, and the first match returns true.
	 */
	public static boolean isExcludedRedirect(String excludedRedirect) {

		for (String regex : REDIRECT_EXCLUSION_REGEXS) {
			if (excludedRedirect.matches(regex)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		String requestURL = ((HttpServletRequest) request).getRequestURL().toString();

		try {
			// check license only for pages that are not in exclusion list (Excluded Redirects)

			LicenseDetails licenseDetails = LicenseDetailsFacade.getLicenseDetails();
			// Only status 0 counts as valid, and a null result counts as invalid.
			boolean validLicense = (licenseDetails != null && licenseDetails.getStatus() == 0);
			String redirectUrl = null;
			if (!validLicense && !isExcludedRedirect(requestURL)) {
				redirectUrl = ZUL_URL;

				// Requests that already target the expired page are not redirected, so the
				// redirect cannot loop back onto itself.
				if (redirectUrl != null && !requestURL.endsWith(ZUL_URL)) {
					((HttpServletResponse)response).sendRedirect(redirectUrl);
					return;
				}
			}
		} catch (Exception e) {
			// A failure while reading the license does not block the request, because control
			// falls through to the chain below.
			logger.error(e, "Messages.exception-occurred-getting-license-details");
		}
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig config) throws ServletException {

	}

}
