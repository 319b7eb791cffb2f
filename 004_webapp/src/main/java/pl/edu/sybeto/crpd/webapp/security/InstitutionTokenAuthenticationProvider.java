/*
 * Authenticates institution clients whose Basic username is an institution code and whose password
 * is that institution's token. authenticate looks the institution up by code, checks the token
 * through InstitutionTokenValidator, and on success returns a CrpdAuthentication named after the
 * institution, holding one UNIVERSITY_REPOSITORY authority scoped to it. Each failure throws
 * BadCredentialsException, whose message tells an unknown code apart from a wrong token.
 */
package pl.edu.sybeto.crpd.webapp.security;

import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_AUTHENTICATION_FAILED;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_NO_INSTITUTION_WITH_THE_GIVEN_CODE;

import com.google.common.collect.Lists;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;

/**
 * Authentication provider used for (basic) authentication of institution clients
 *
 */
public class InstitutionTokenAuthenticationProvider implements AuthenticationProvider{

    /**
     * Joins two shared deposit messages with " - "; when thrown, the failing code is appended in
     * parentheses.
     */
    public static final String AUTHENTICATION_FAILED_INVALID_USERNAME_MESSAGE = ERROR_AUTHENTICATION_FAILED + " - " + ERROR_NO_INSTITUTION_WITH_THE_GIVEN_CODE;

    public static final String AUTHENTICATION_FAILED_INVALID_PASSWORD_MESSAGE = ERROR_AUTHENTICATION_FAILED + " - invalid password";

    @Autowired
    private InstitutionTokenValidator institutionTokenValidator;

    @Autowired
    private InstitutionRepository institutionRepository;

    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The token's principal is read as the institution code and its credentials as the raw
        // token, both cast to String.
        UsernamePasswordAuthenticationToken authToken = (UsernamePasswordAuthenticationToken) authentication;
        String institutionCode = (String)authToken.getPrincipal();
        Institution institution = institutionRepository.findOneByCode(institutionCode);
        if (institution == null) {
                // E.g. an unknown code ABC gives this message followed by " (ABC)".
                throw new BadCredentialsException(AUTHENTICATION_FAILED_INVALID_USERNAME_MESSAGE + " ("+institutionCode+")");
        }
        if(!institutionTokenValidator.validateInstitutionToken(institution, (String)authToken.getCredentials())) {
            // Unlike the unknown-code case, this message does not include the institution code.
            throw new BadCredentialsException(AUTHENTICATION_FAILED_INVALID_PASSWORD_MESSAGE);
        }
        return createInstitutionAuthentication(institution);
    }

    public boolean supports(Class<?> authentication) {
        return authentication.isAssignableFrom(UsernamePasswordAuthenticationToken.class);
    }

    /**
     * Factory method to create <code>CrpdAuthentication</code> for the given institution
     */
    private CrpdAuthentication createInstitutionAuthentication(Institution institution){
        // The institution's name, not its code, becomes the authentication name.
        return new CrpdAuthentication(
                institution.getName(),
                Lists.newArrayList(new CrpdGrantedAuthority(Role.UNIVERSITY_REPOSITORY, institution)));
    }
}
