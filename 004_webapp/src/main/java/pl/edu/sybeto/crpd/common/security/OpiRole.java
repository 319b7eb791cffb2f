package pl.edu.sybeto.crpd.common.security;

/**
 * The roles of the OPI login service that CRPD knows. Constant names are the role names the
 * service returns.
 */
public enum OpiRole {

    INST_CRPD_EDYTOR_ADM,
    INST_CRPD_IMPORTER_ADM,
    PKA_CRPD,
    MIN_CRPD_ADM;

    /**
     * Returns the role with the given name, or null for null or a name that is not one of these
     * roles (the service also returns roles of other systems).
     */
    public static OpiRole getOpiRole(String roleName) {
        for (OpiRole role : values()) {
            if (role.name().equals(roleName)) {
                return role;
            }
        }
        return null;
    }
}
