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
import javax.servlet.http.HttpSession;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.anonymous.AnonymousAuthenticationToken;

/**
 * Filter that, after logging in, performs a forced redirect
 * (the entire page reloads) to the location saved before login.
 * 
 */
public class LoginRedirectFilter implements Filter {
	/**
	 * URLs that are never used as the target after login: the favicon, ZK update requests, images,
	 * css, the login page and the login check. String.matches tests the whole URL, so each pattern
	 * must cover the full string.
	 */
	private static final String[] REDIRECT_EXCLUSION_REGEXS = new String[] {
		"^.*favicon.ico$", 
		"^https?://[^/]+/zkau.*$", 
		"^https?://[^/]+/images.*$",
		"^https?://[^/]+/css.*$",
		"^https?://[^/]+/login.zul.*$",
		".*j_spring_security_check.*"};

	protected static final Logger logger = LoggerFactory.getLogger(LoginRedirectFilter.class);
    public static final String LAST_URL_REDIRECT_KEY = LoginRedirectFilter.class.getName() + "LAST_URL_REDIRECT";
	/**
	 * Returns true when any pattern matches the whole url; a null url throws.
	 */
	public static boolean isExcludedRedirect(String url){
		for (String testurl : REDIRECT_EXCLUSION_REGEXS) {
			if(url.matches(testurl))
				return true;
		}
		return false;
	}
    
	@Override
	public void destroy() {
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// getSession() creates a session when none exists, so every request passing through has
		// one.
		HttpSession session = httpRequest.getSession();
		
		// Last requested URL saved before login; if it is populated
		// redirect to this location for a full page load
		String redirect = (String)session.getAttribute(LAST_URL_REDIRECT_KEY);
		
		// AnonymousAuthenticationToken is used until the user is logged on
		if (isAuthenticated() && redirect != null) {
			LicenseDetails licenseDetails;
			boolean isLicenseValid = false;
			// Any exception while reading the license counts as an invalid license and sends the
			// user to licenseExpired.zul.
			try {
				licenseDetails = LicenseDetailsFacade.getLicenseDetails();
				// Status 0 means a valid license
				if(licenseDetails != null && licenseDetails.getStatus() == 0){
					isLicenseValid =  true;
				}
			}catch(Exception e){
				logger.error(e,"Messages.exception-occurred-getting-license-details");
			}
			
			//Get rid of the key from session, this is a single use forward
			session.removeAttribute(LAST_URL_REDIRECT_KEY);
            // An invalid license overrides the saved URL. With a valid license, a blank or
            // excluded URL becomes "/" and any other URL is used as saved.
            if(isLicenseValid){
                if(!redirect.trim().isEmpty()){
                    if(isExcludedRedirect(redirect))
                        redirect = "/";
                } else {
                    redirect = "/";
                }
            } else {
                redirect = "/licenseExpired.zul";
            }
			HttpServletResponse httpResponse = ((HttpServletResponse) response);
			httpResponse.sendRedirect(redirect);
            // The chain is not continued once the redirect has been sent.
            return;
			
		}
		
		// Requests with no saved URL, or from a user who is still anonymous, pass through
		// untouched.
		chain.doFilter(request, response);

	}


	@Override
	public void init(FilterConfig config) throws ServletException {
    	
	}
	
    /**
     * Any authentication that is not anonymous counts, including a null one.
     */
    protected boolean isAuthenticated() {
        return !(SecurityContextHolder.getContext().getAuthentication() instanceof AnonymousAuthenticationToken);
    }

}
