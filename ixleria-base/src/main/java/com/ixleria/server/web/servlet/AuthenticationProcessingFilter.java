/*
 * Extends the Spring Security form-login filter. On success it writes or clears a remember-me
 * cookie holding the username and locale, then runs the parent's handling. On failure it logs the
 * principal at debug level. Each login request gets BaseAuthenticationDetails, and the post-login
 * target URL comes from ExtendedTargetUrlResolver, set in the constructor.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.ServerConstants;
import com.ixleria.core.user.User;
import com.ixleria.server.ServerException;
import com.ixleria.server.ServerFacade;
import com.ixleria.server.auth.BaseAuthenticationDetails;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import mazz.i18n.LoggerFactory;

import org.apache.log4j.Logger;
import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationException;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

public class AuthenticationProcessingFilter extends org.springframework.security.ui.webapp.AuthenticationProcessingFilter {
	protected static final mazz.i18n.Logger logger = LoggerFactory.getLogger(AuthenticationProcessingFilter.class);
	protected static final Logger debug = Logger.getLogger(AuthenticationProcessingFilter.class);
	
	public AuthenticationProcessingFilter() {
		super();
		// The post-login destination is chosen by the license check in ExtendedTargetUrlResolver
		// instead of the default resolver.
		setTargetUrlResolver(new ExtendedTargetUrlResolver());
	}

	@Override
	protected void onSuccessfulAuthentication(HttpServletRequest request, HttpServletResponse response, Authentication authResult) throws IOException {
		Object principal = authResult.getPrincipal();
		// Only User principals get the cookie; other principals go straight to the parent
		// handling.
		if (principal instanceof User) {
			User user = (User)principal;
			Locale locale = SessionUtil.getSelectedLocale();
			
			String cookieKey = "ixleria-sqlelements";

			Cookie cookie = WebUtil.getCookieByName(request, cookieKey);
			
			if (cookie == null) {
				//First time we hit this page, add a cookie
				cookie = new Cookie("ixleria-sqlelements" ,null);
				// A cookie read from the request is reused as is and has its age and value
				// overwritten below.
				cookie.setVersion(1);
			}
			try {
				if (ServerFacade.getLangProperties().getRememberMeEnabled()) {
					cookie.setMaxAge(ServerConstants.COOKIE_MAX_AGE);
					// With username "DOMAIN\bob" and locale en_US the value is
					// "ixleria-sqlelements-username=DOMAIN%5Cbob:ixleria-sqlelements-selectedLocale=en_US";
					// without a locale the part after the colon is dropped.
					StringBuilder cookieValue = new StringBuilder();
					cookieValue.append("ixleria-sqlelements-username");
					cookieValue.append("=");
					String username = user.getUsername();
					//If the username contains a \ replace it for %5C to store that information in the cookie (RFC 6265 values may not hold a \)
					if(username!=null && username.contains("\\"))
				    	username=username.replace("\\", "%5C");
					cookieValue.append(username);

					if (locale != null) {
						cookieValue.append(":");				
						cookieValue.append("ixleria-sqlelements-selectedLocale");
						cookieValue.append("=");
						cookieValue.append(locale.toString());
					} 
					cookie.setValue(cookieValue.toString());
				} else {
					//Delete the cookie if the feature is not enabled
					cookie.setMaxAge(0);
					cookie.setValue("");
				}
				response.addCookie(cookie);
			} catch (ServerException e) {
				logger.warn(e, "Messages.failed-to-set-cookie-on-login-response-for-user", new Object[] {user.getUsername()});
			} 
		}
		super.onSuccessfulAuthentication(request, response, authResult);
	}



	

    @Override
    protected void onUnsuccessfulAuthentication(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException {
    	if (logger.isDebugEnabled()) {
    		// Logs the principal of the failed attempt along with the exception.
    		logger.debug(exception, "Messages.UI.login-failure", new Object[] {exception.getAuthentication().getPrincipal().toString()});
    	}
    	super.onUnsuccessfulAuthentication(request, response, exception);
    }
    
    protected void setDetails(HttpServletRequest request, UsernamePasswordAuthenticationToken authRequest) {
    	// Attaches BaseAuthenticationDetails built from the current request to the login token.
    	authRequest.setDetails(new BaseAuthenticationDetails(request));
    }
}
