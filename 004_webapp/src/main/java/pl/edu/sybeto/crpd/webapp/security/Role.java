/*
 * Lists the application's roles, each flagged as institutional or general. CrpdGrantedAuthority
 * uses the flag to require or forbid an institution, and authority strings must match these
 * constant names.
 */
package pl.edu.sybeto.crpd.webapp.security;

public enum Role {
    
    //institutional roles
    UNIVERSITY_REPOSITORY(true),
    UNIVERSITY_REPOSITORY_ADMIN(true),
    UNIVERSITY_OPERATOR(true),
    PAKA(true),
    
    //general non-institutional roles
    MINISTRY_OPERATOR(false),
    DATA_CLIENT(false),
    ADMIN(false);
    
    private boolean institutionalRole;
    
    Role(boolean institutionalRole) {
        this.institutionalRole = institutionalRole;
    }

    public boolean isInstitutionalRole() {
        return institutionalRole;
    }
}
