package pl.edu.sybeto.crpd.webapp.security;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;

/**
 * Authentication filter that uses HTTP remote address as user credential.
 * It is used for authentication of data clients.
 *
 */
public class RemoteAddrAuthenticationFilter extends AbstractPreAuthenticatedProcessingFilter {

    @Autowired
    RemoteAddrAuthenticationService service;
    
    @Override
    protected Object getPreAuthenticatedPrincipal(HttpServletRequest request) {
        // Returns the client name, or null for unknown or disabled addresses. On null the base
        // filter leaves the request unauthenticated.
        return service.authenticate(request.getRemoteAddr());
    }

    @Override
    protected Object getPreAuthenticatedCredentials(HttpServletRequest request) {
        // The remote address itself serves as the credential.
        return request.getRemoteAddr();
    }

}
