/*
 * One row of the institution token page. It holds a university, whether the current user may
 * generate that university's token, and the university's basic organisational units. It is a
 * mutable bean filled by `InstitutionTokenRecordFactory`.
 */
package pl.edu.sybeto.crpd.webapp.institution;

import java.util.List;

import pl.edu.sybeto.crpd.persistence.model.Institution;

public class InstitutionTokenRecord {

    private Institution university;

    /**
     * Set from whether the user holds a direct right on the university, not one inherited through
     * other institutions.
     */
    private boolean tokenGenerationPermitted;

    /**
     * The university's basic units, filtered by the token roles and sorted by name by the factory.
     */
    private List<Institution> basicOrgUnits;

    public Institution getUniversity() {
        return university;
    }

    public boolean isTokenGenerationPermitted() {
        return tokenGenerationPermitted;
    }

    public List<Institution> getBasicOrgUnits() {
        return basicOrgUnits;
    }

    public void setUniversity(Institution university) {
        this.university = university;
    }

    public void setTokenGenerationPermitted(boolean tokenGenerationPermitted) {
        this.tokenGenerationPermitted = tokenGenerationPermitted;
    }

    public void setBasicOrgUnits(List<Institution> basicOrgUnits) {
        this.basicOrgUnits = basicOrgUnits;
    }
}
