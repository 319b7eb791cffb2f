/*
 * Lets Spring's DAO-based username and password check run unchanged and, on success, returns a
 * CrpdAuthentication built from the loaded user instead of the default token.
 */
package pl.edu.sybeto.crpd.webapp.security;

import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Extension of <code>DaoAuthenticationProvider</code> which creates <code>CrpdAuthentication</code>
 * as the custom authentication implementation  
 */
public class CrpdDaoAuthenticationProvider extends DaoAuthenticationProvider {

    @Override
    protected CrpdAuthentication createSuccessAuthentication(Object principal, Authentication authentication,
            UserDetails user) {
        List<CrpdGrantedAuthority> crpdAuthorities = Lists.newArrayList();
        for(GrantedAuthority authority: user.getAuthorities()) {
            // Each authority string must equal a Role constant name, or Role.valueOf throws
            // IllegalArgumentException; the one-argument constructor also rejects institutional
            // roles, so users loaded here may hold only general roles.
            crpdAuthorities.add(new CrpdGrantedAuthority(Role.valueOf(authority.getAuthority())));
        }
        return new CrpdAuthentication(user.getUsername(), crpdAuthorities);
    }
    
    
}
