package pl.edu.sybeto.crpd.webapp.security.opi;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;

import pl.edu.sybeto.crpd.webapp.security.CrpdAuthentication;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;

/**
 * Implementacja AuthenticationProvidera opartego o LoginService OPI. Metoda <code>authenticate</code> wywoływana jest w ramach procesu
 * uwierzytelniania użytkownika w momencie zalogawania się do crpd.
 */
public class OpiAuthenticationProvider implements AuthenticationProvider {
    private Logger log = LoggerFactory.getLogger(OpiAuthenticationProvider.class);
    
    @Autowired
    private OpiAuthenticationService opiAuthenticationService;
    
    @Value("${crpdAdmin.login}") 
    private String crpdAdminLogin;

    /**
     * Zwraca obiekt Authentication wypełniony listą GrantedAuthorities, która zawiera role użytkownika w kontekście uczelni. Metoda uruchamiana w ramach procesu uwierzytelniania 
     * {@link UsernamePasswordAuthenticationToken}.
     * rzuca <code>AuthenticationException</code> jeśli uwierzytelnienie nie powiodło się.
     */
    public Authentication authenticate(Authentication authenticationRequest) {
        UsernamePasswordAuthenticationToken authentication = (UsernamePasswordAuthenticationToken) authenticationRequest;
        
        //w przypadku gdy logujemy się jako administrator CRPD to próba uwiezytelnienia będzie oparta tylko o daoAuthenticationProvider
        if (crpdAdminLogin.equals(authentication.getName())) {
            return null;
        }

        List<CrpdGrantedAuthority> grantedAuthorities = opiAuthenticationService.authenticate(authentication.getName(), (String) authentication.getCredentials());

        log.debug("opi authentication ("+authentication.getName()+")");

        return new CrpdAuthentication(authentication.getName(), grantedAuthorities);
    }

    /**
     * Sprawdza czy dla obiektu @Authetication uwierzytelnianie może zostać wywołane. 
     * Jedynym no jesteśmy w stanie uwierzytelnić parametr typu {@link UsernamePasswordAuthenticationToken} 
     */
    public boolean supports(Class<? extends Object> type) {
        return type.equals(UsernamePasswordAuthenticationToken.class);
    }

    @Autowired
    public void setOpiAuthenticationService(OpiAuthenticationService opiAuthenticationService) {
        this.opiAuthenticationService = opiAuthenticationService;
    }
}
