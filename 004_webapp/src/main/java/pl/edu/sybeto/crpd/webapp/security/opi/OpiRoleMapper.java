/*
 * Translates roles from the OPI login service into the application's own roles through a fixed
 * lookup table filled once when the class loads.
 */
package pl.edu.sybeto.crpd.webapp.security.opi;

import java.util.HashMap;
import java.util.Map;

import pl.edu.sybeto.crpd.common.security.OpiRole;
import pl.edu.sybeto.crpd.webapp.security.Role;

public class OpiRoleMapper {

    /**
     * Only four OPI roles have entries, so any other role, or null, looks up to null.
     */
    private static Map<OpiRole, Role> roleMap = new HashMap<OpiRole, Role>();
    static {
        roleMap.put(OpiRole.INST_CRPD_EDYTOR_ADM, Role.UNIVERSITY_OPERATOR);
        roleMap.put(OpiRole.INST_CRPD_IMPORTER_ADM, Role.UNIVERSITY_REPOSITORY_ADMIN);
        roleMap.put(OpiRole.PKA_CRPD, Role.PAKA);
        roleMap.put(OpiRole.MIN_CRPD_ADM, Role.MINISTRY_OPERATOR);
    }
    
    public static Role getCorrespondingCrpdRole(OpiRole opiRole)
    {
        return roleMap.get(opiRole);
    }
    
    
}
