/*
 * Reads the signed-in user from Spring Security's context for the current thread and exposes it as
 * a CrpdAuthentication, which CurrentUserInstService uses for role checks. It also serves as the
 * AuditorAware source for Spring Data auditing, supplying the principal as the auditor.
 */
package pl.edu.sybeto.crpd.webapp.user;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.AuditorAware;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.security.CrpdAuthentication;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;

@Service("currentUserService")
public class CurrentUserService implements AuditorAware<String>{

    @Autowired
    private InstitutionRepository institutionRepository;

    public CrpdAuthentication getCrpdAuthentication() {
        // Any other authentication type, or none, yields null, and callers then treat the user as
        // holding no roles.
        if (getAuthentication() instanceof CrpdAuthentication) {
            return (CrpdAuthentication) getAuthentication();
        }
        return null;
    }

    public Authentication getAuthentication() {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    public String getCurrentUserFullName() {
        if (getCrpdAuthentication() != null) {
            return getCrpdAuthentication().getPrincipal();
        }
        return null;
    }

    public void refreshInstitutions() {
        CrpdAuthentication crpdAuthentication = getCrpdAuthentication();
        if (crpdAuthentication == null) {
            return;
        }

        // Each authority tied to an institution has that institution replaced by the instance the
        // repository returns for the same id; authorities without an institution are left alone.
        for (CrpdGrantedAuthority authority : crpdAuthentication.getAuthorities()) {
            if (authority.getInstitution() != null) {
                authority.refreshInstitution(institutionRepository.getOne(authority.getInstitution().getId()));
            }
        }
    }

    @Override
    public String getCurrentAuditor() {
        return getCurrentUserFullName();
    }
}
