/*
 * Declares hand-written Institution queries: the parent chain of an institution, the top-level
 * institutions, the basic units of one university, and a lookup by ID that throws
 * ObjectNotFoundException instead of returning null.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import java.util.List;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;
import pl.edu.sybeto.crpd.persistence.model.Institution;

public interface InstitutionRepositoryCustom {
    List<Institution> findAncestors(Institution institution);

    List<Institution> findAllUniversities();

    List<Institution> findUniversityBasicOrgUnits(String universityId);

    /**
     * get it or fail; unlike findOne it never returns null
     */
    Institution getOne(String institutionId) throws ObjectNotFoundException;
}
