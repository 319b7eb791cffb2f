/*
 * Pairs a Role with the Institution it applies to, binding each institutional role to an
 * institution and leaving each general role without one, while Spring sees only the role name.
 * Equality and hashing use both fields, so the same role at two institutions gives two distinct
 * authorities.
 */
package pl.edu.sybeto.crpd.webapp.security;

import com.google.common.base.Preconditions;

import org.springframework.security.core.GrantedAuthority;

import pl.edu.sybeto.crpd.persistence.model.Institution;

public class CrpdGrantedAuthority implements GrantedAuthority {

    private static final long serialVersionUID = 1L;

    private Role role;
    
    private Institution institution;

    public CrpdGrantedAuthority(Role role, Institution institution) {
        // Enforces the pairing: (UNIVERSITY_OPERATOR, inst) and (ADMIN, null) pass, while (PAKA,
        // null) or (ADMIN, inst) throw IllegalArgumentException; a null role throws
        // NullPointerException.
        Preconditions.checkArgument(role.isInstitutionalRole() && institution != null ||
                !role.isInstitutionalRole() && institution == null);
        this.institution = institution;
        this.role = role;
    }

    public CrpdGrantedAuthority(Role role) {
        // The institution stays null here, so only general roles are accepted.
        Preconditions.checkArgument(!role.isInstitutionalRole());
        this.role = role;
    }

    @Override
    public String getAuthority() {
        return role.name();
    }

    public boolean isGeneralAuthority() {
        return getInstitution() == null;
    }

    public Role getRole() {
        return role;
    }

    public Institution getInstitution() {
        return institution;
    }

    public void refreshInstitution(Institution institution) {
        // Accepts only an institution equal to the current one, so a caller can put in a newer
        // instance of the same entity without changing which institution the authority belongs to;
        // a null argument throws NullPointerException.
        Preconditions.checkArgument(institution.equals(this.institution));
        setInstitution(institution);
    }
    
    private void setInstitution(Institution institution) {
        this.institution = institution;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((institution == null) ? 0 : institution.hashCode());
        result = prime * result + ((role == null) ? 0 : role.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CrpdGrantedAuthority other = (CrpdGrantedAuthority) obj;
        if (institution == null) {
            if (other.institution != null)
                return false;
        } else if (!institution.equals(other.institution))
            return false;
        if (role != other.role)
            return false;
        return true;
    }
}
