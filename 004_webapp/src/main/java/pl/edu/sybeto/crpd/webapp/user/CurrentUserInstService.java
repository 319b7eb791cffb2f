/*
 * Answers whether the signed-in user holds given roles for a university or for one of its basic
 * organisational units, and lists the institutions where they do. A direct university right means
 * the user holds a role on the university itself, or holds ADMIN or MINISTRY_OPERATOR when that
 * same role is among those asked; that second case covers every university. An indirect right
 * comes from holding a role on a basic unit whose parent is that university. The check methods
 * turn a false answer into AccessDeniedException, and without a current authentication the has
 * methods answer false and the find methods return empty sets.
 */
package pl.edu.sybeto.crpd.webapp.user;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.security.CrpdAuthentication;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.util.InstitutionUtils;

@Service("currentUserInstService")
public class CurrentUserInstService {

    private InstitutionRepository institutionRepository;

    private CurrentUserService currentUserService;

    /**
     * Arguments are checked first, so empty roles or a non-university fail even for an
     * administrator. Without the all-universities right, only roles held on this university itself
     * count; roles on its units do not.
     */
    public boolean hasDirectUniversityRight(Institution university, Role... roles) {
        checkUniversityAndRolesArguments(university, roles);
        if (hasDirectRightToAllUniversities(roles)) {
            return true;
        }

        CrpdAuthentication crpdAuthentication = currentUserService.getCrpdAuthentication();
        if (crpdAuthentication == null) {
            return false;
        }
        return crpdAuthentication.hasInstitutionalRole(university, roles);
    }

    /**
     * Builds the full set of universities the user reaches directly or through their basic units,
     * then tests membership. For example, a role held only on a basic unit of university U makes
     * this true for U, while hasDirectUniversityRight stays false.
     */
    public boolean hasDirectOrIndirectUniversityRight(Institution university, Role... roles) {
        checkUniversityAndRolesArguments(university, roles);
        if (hasDirectRightToAllUniversities(roles)) {
            return true;
        }

        return findDirectOrIndirectUniversities(roles).contains(university);
    }

    public boolean hasBasicOrgUnitRight(Institution basicOrgUnit, Role... roles) {
        // Guava throws IllegalArgumentException for empty roles or for a unit that is not a basic
        // unit, and NullPointerException for a null unit.
        Preconditions.checkArgument(!ArrayUtils.isEmpty(roles));
        Preconditions.checkNotNull(basicOrgUnit);
        Preconditions.checkArgument(basicOrgUnit.isBasicOrgUnit());

        // An institution that is both a university and a basic unit is judged by university
        // rights. Any other unit must appear among the units allowed within its parent university,
        // which is looked up by the parent's id.
        if (basicOrgUnit.isUniversity()) {
            return hasDirectOrIndirectUniversityRight(basicOrgUnit, roles);
        }
        return findBasicOrgUnits(basicOrgUnit.getParentInstitution().getInstitutionId(), roles).contains(basicOrgUnit);
    }

    public void checkDirectOrIndirectUniversityRight(Institution university, Role... roles) throws AccessDeniedException {
        // A null institution passes without any check or exception; otherwise the argument rules
        // of the has methods apply.
        if (university == null) {
            return;
        }

        if (university != null && !hasDirectOrIndirectUniversityRight(university, roles)) {
            throw new AccessDeniedException("no " + Arrays.toString(roles) + " for " + university);
        }
    }

    public void checkDirectUniversityRight(Institution university, Role... roles) throws AccessDeniedException {
        // Same null rule as above, but only roles held on the university itself, or the
        // all-universities right, count.
        if (university == null) {
            return;
        }

        if (university != null && !hasDirectUniversityRight(university, roles)) {
            throw new AccessDeniedException("no " + Arrays.toString(roles) + " for " + university);
        }
    }

    public void checkBasicOrgUnitRight(Institution basicOrgUnit, Role... roles) throws AccessDeniedException {
        // Same null rule; the message names the requested roles and the unit.
        if (basicOrgUnit == null) {
            return;
        }

        if (basicOrgUnit != null && !hasBasicOrgUnitRight(basicOrgUnit, roles)) {
            throw new AccessDeniedException("no " + Arrays.toString(roles) + " for " + basicOrgUnit);
        }
    }


    public List<Institution> findDirectUniversitiesSortByName(Role... roles) {
        return InstitutionUtils.sortByName(findDirectUniversities(roles));
    }

    public Set<Institution> findDirectUniversities(Role... roles) {
        return findUniversities(false, roles);
    }

    public List<Institution> findDirectOrIndirectUniversitiesSortByName(Role... roles) {
        return InstitutionUtils.sortByName(findDirectOrIndirectUniversities(roles));
    }

    public Set<Institution> findDirectOrIndirectUniversities(Role... roles) {
        return findUniversities(true, roles);
    }

    public List<Institution> findBasicOrgUnitsSortByName(Institution university, Role... roles) {
        return InstitutionUtils.sortByName(findBasicOrgUnits(university, roles));
    }

    public Set<Institution> findBasicOrgUnits(String universityId, Role... roles) {
        // Reloads the university by id and delegates, so the argument checks apply to the loaded
        // instance.
        return findBasicOrgUnits(institutionRepository.findOne(universityId), roles);
    }

    public Set<Institution> findBasicOrgUnits(Institution university, Role... roles) {
        checkUniversityAndRolesArguments(university, roles);
        Set<Institution> basicOrgUnits = Sets.newHashSet();

        CrpdAuthentication crpdAuthentication = currentUserService.getCrpdAuthentication();
        if (crpdAuthentication == null) {
            return basicOrgUnits;
        }

        // A direct university right, including the all-universities case, grants every basic unit
        // the repository lists for that university.
        if (hasRightToAllBasicOrgUnits(university, roles)) {
            return Sets.newHashSet(institutionRepository.findUniversityBasicOrgUnits(university.getId()));
        }

        // only basic org units of the given university to which the user has one of the roles
        Collection<Institution> institutions = crpdAuthentication.getInstitutions(roles);
        for (Institution institution : institutions) {
            // Universities are skipped, and institutions that are neither kind are ignored; a
            // basic unit counts only when its parent's institution id equals this university's id.
            if (institution.isUniversity()) {
                continue;
            }
            if (institution.isBasicOrgUnit()) {
                if (!institution.getParentInstitution().getInstitutionId().equals(university.getId())) {
                    continue;
                }

                basicOrgUnits.add(institution);
            }
        }

        return basicOrgUnits;
    }

    public boolean hasDirectRightToAllUniversities(Role... roles) {
        Preconditions.checkArgument(!ArrayUtils.isEmpty(roles));
        CrpdAuthentication crpdAuthentication = currentUserService.getCrpdAuthentication();
        if (crpdAuthentication == null) {
            return false;
        }

        // Each all-universities role counts only when it is both held and asked for. An ADMIN
        // asked only about MINISTRY_OPERATOR gets false here and falls back to institutional
        // roles.
        if ((crpdAuthentication.hasRole(Role.MINISTRY_OPERATOR) && ArrayUtils.contains(roles, Role.MINISTRY_OPERATOR)) ||
                (crpdAuthentication.hasRole(Role.ADMIN) && ArrayUtils.contains(roles, Role.ADMIN))) {
            return true;
        }
        return false;
    }

    public boolean hasRightToAllBasicOrgUnits(Institution university, Role... roles) {
        checkUniversityAndRolesArguments(university, roles);
        CrpdAuthentication crpdAuthentication = currentUserService.getCrpdAuthentication();
        if (crpdAuthentication == null) {
            return false;
        }

        // Beyond the null check, this is exactly the direct university right, so all units are
        // granted exactly when the university itself is.
        if (hasDirectUniversityRight(university, roles)) {
            return true;
        }
        return false;
    }

    private void checkUniversityAndRolesArguments(Institution university, Role... roles) {
        Preconditions.checkArgument(!ArrayUtils.isEmpty(roles));
        checkUniversity(university);
    }

    private void checkUniversity(Institution university) {
        // Guava throws NullPointerException for null and IllegalArgumentException for a
        // non-university.
        Preconditions.checkNotNull(university);
        Preconditions.checkArgument(university.isUniversity());
    }

    private Set<Institution> findUniversities(boolean includeIndirect, Role... roles) {
        Preconditions.checkArgument(!ArrayUtils.isEmpty(roles));
        Set<Institution> universities = Sets.newHashSet();

        CrpdAuthentication crpdAuthentication = currentUserService.getCrpdAuthentication();
        if (crpdAuthentication == null) {
            return universities;
        }

        // With the all-universities right, the full repository list is returned for both direct
        // and indirect searches.
        if (hasDirectRightToAllUniversities(roles)) {
            return Sets.newHashSet(institutionRepository.findAllUniversities());
        }

        Collection<Institution> institutions = crpdAuthentication.getInstitutions(roles);
        for (Institution institution : institutions) {
            if (institution.isUniversity()) {
                universities.add(institution);
                continue;
            }
            // An indirect search adds the parent university of each basic unit, reloaded from the
            // repository by the parent's institution id; without it, only universities held
            // directly are returned.
            if (includeIndirect) {
                if (institution.isBasicOrgUnit()) {
                    universities.add(institutionRepository.findOne(institution.getParentInstitution().getInstitutionId()));
                }
            }
        }
        return universities;
    }

    @Autowired
    public void setInstitutionRepository(InstitutionRepository institutionRepository) {
        this.institutionRepository = institutionRepository;
    }

    @Autowired
    public void setCurrentUserService(CurrentUserService currentUserService) {
        this.currentUserService = currentUserService;
    }
}
