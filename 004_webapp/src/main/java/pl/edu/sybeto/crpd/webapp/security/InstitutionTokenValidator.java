/*
 * Checks a presented institution token against the token stored on the institution, using the
 * PasswordEncoder injected through the autowired setter.
 */
package pl.edu.sybeto.crpd.webapp.security;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.Institution;

@Service
public class InstitutionTokenValidator {
    
    private PasswordEncoder passwordEncoder;
    
    public boolean validateInstitutionToken( Institution institution, String token) {
        // matches takes the raw token first and the stored encoded value second; the order matters
        // because only the second argument is treated as encoded.
        if (passwordEncoder.matches(token, institution.getToken())) {
            return true;
        }        
        return false;
    }
    
    @Autowired
    public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }
}
