/*
 * Chooses where a user lands after login, based on the license state.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.sqlelements.facade.LicenseDetails;
import com.ixleria.sqlelements.facade.LicenseDetailsFacade;

import javax.servlet.http.HttpServletRequest;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.springframework.security.Authentication;
import org.springframework.security.ui.TargetUrlResolver;
import org.springframework.security.ui.savedrequest.SavedRequest;

public class ExtendedTargetUrlResolver implements TargetUrlResolver {
	protected static final Logger logger = LoggerFactory.getLogger(ExtendedTargetUrlResolver.class);

	@Override
	public String determineTargetUrl(SavedRequest savedRequest, HttpServletRequest currentRequest, Authentication authentication) {
		// The license-expired page is the default, kept when the license is missing, has a nonzero
		// status, or its lookup throws.
		String expectedUrl = "/licenseExpired.zul";
		LicenseDetails licenseDetails;
		try {
			licenseDetails = LicenseDetailsFacade.getLicenseDetails();
			// Status 0 means a valid license
			if(licenseDetails != null && licenseDetails.getStatus() == 0){
				if (savedRequest!= null && savedRequest.getFullRequestUrl() != null){
					if(!LoginRedirectFilter.isExcludedRedirect(savedRequest.getFullRequestUrl())){
						expectedUrl = savedRequest.getFullRequestUrl();
					} else {
						expectedUrl = "/";
					}
				} else {
					expectedUrl = "/";
				}
			}
		}catch(Exception e){
			logger.error(e,"Messages.exception-occurred-getting-license-details");
		}
		return expectedUrl;
	}

}
