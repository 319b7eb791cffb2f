/*
 * Unit-tests CurrentUserInstService with CurrentUserService and InstitutionRepository mocked and
 * wired through setters. The fixture has universities U and V and units U/A and U/B under U, each
 * with its id equal to its code. The repository returns U by id, U's two units, and both
 * universities. logIn stubs the current authentication with a single authority, so each assertion
 * reads the rights that this one authority gives.
 */
package pl.edu.sybeto.crpd.webapp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import org.junit.Before;
import org.junit.Test;
import org.springframework.security.access.AccessDeniedException;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.security.CrpdAuthentication;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;
import pl.edu.sybeto.crpd.webapp.security.Role;

/**
 * The rights of the current user on universities and their basic units.
 */
public class CurrentUserInstServiceTest {

    private static final Role OPERATOR = Role.UNIVERSITY_OPERATOR;

    private CurrentUserInstService service = new CurrentUserInstService();
    private CurrentUserService currentUserService = mock(CurrentUserService.class);
    private InstitutionRepository repository = mock(InstitutionRepository.class);
    private Institution uni = institution("U", null);
    private Institution otherUni = institution("V", null);
    private Institution unitA = institution("U/A", uni);
    private Institution unitB = institution("U/B", uni);

    @Before
    public void setUp() {
        service.setCurrentUserService(currentUserService);
        service.setInstitutionRepository(repository);
        when(repository.findOne("U")).thenReturn(uni);
        // Only U's units are stubbed, so V has no units in these tests.
        when(repository.findUniversityBasicOrgUnits("U")).thenReturn(Lists.newArrayList(unitA, unitB));
        when(repository.findAllUniversities()).thenReturn(Lists.newArrayList(uni, otherUni));
    }

    @Test
    public void unitRoleGivesThatUnitAndIndirectlyItsUniversity() {
        // A role on a unit gives a direct right on that unit and an indirect right on its
        // university, but no direct right on the university.
        logIn(new CrpdGrantedAuthority(OPERATOR, unitA));
        assertTrue(service.hasDirectOrIndirectUniversityRight(uni, OPERATOR));
        assertFalse(service.hasDirectUniversityRight(uni, OPERATOR));
        assertFalse(service.hasDirectOrIndirectUniversityRight(otherUni, OPERATOR));
        assertTrue(service.hasBasicOrgUnitRight(unitA, OPERATOR));
        assertFalse(service.hasBasicOrgUnitRight(unitB, OPERATOR));
        // The right holds only for the roles asked for, and PAKA was not granted.
        assertFalse(service.hasBasicOrgUnitRight(unitA, Role.PAKA));
        assertEquals(Sets.newHashSet(unitA), service.findBasicOrgUnits(uni, OPERATOR));
        assertEquals(Sets.newHashSet(uni), service.findDirectOrIndirectUniversities(OPERATOR));
        assertTrue(service.findDirectUniversities(OPERATOR).isEmpty());
    }

    @Test
    public void universityRoleGivesAllItsUnitsAndGlobalRoleAllUniversities() {
        // A role on the university covers every unit that findUniversityBasicOrgUnits returns for
        // it.
        logIn(new CrpdGrantedAuthority(OPERATOR, uni));
        assertTrue(service.hasRightToAllBasicOrgUnits(uni, OPERATOR));
        assertTrue(service.hasBasicOrgUnitRight(unitB, OPERATOR));
        assertEquals(Sets.newHashSet(unitA, unitB), service.findBasicOrgUnits(uni, OPERATOR));

        // Calling logIn again replaces the stub. ADMIN carries no institution and covers each
        // university from findAllUniversities, provided ADMIN is among the roles passed.
        logIn(new CrpdGrantedAuthority(Role.ADMIN));
        assertTrue(service.hasDirectUniversityRight(otherUni, OPERATOR, Role.ADMIN));
        assertEquals(Sets.newHashSet(uni, otherUni), service.findDirectOrIndirectUniversities(OPERATOR, Role.ADMIN));
        // a global role counts only when it is among the roles asked for
        assertFalse(service.hasDirectRightToAllUniversities(OPERATOR));
    }

    /**
     * Without logIn, the mock returns null for the authentication. The find must give an empty set
     * before the check throws the expected AccessDeniedException, because a failing assert would
     * throw an AssertionError instead and fail the test.
     */
    @Test(expected = AccessDeniedException.class)
    public void anonymousHasNoRight() {
        assertTrue(service.findBasicOrgUnits(uni, OPERATOR).isEmpty());
        service.checkBasicOrgUnitRight(unitA, OPERATOR);
    }

    private void logIn(CrpdGrantedAuthority authority) {
        when(currentUserService.getCrpdAuthentication()).thenReturn(new CrpdAuthentication("user", Lists.newArrayList(authority)));
    }

    /**
     * A parent is set only for units, and the unit flag follows whether a parent was given.
     */
    private static Institution institution(String code, Institution parent) {
        Institution institution = new Institution();
        institution.setId(code);
        institution.setCode(code);
        institution.setName(code);
        institution.setBasicOrgUnit(parent != null);
        if (parent != null) {
            institution.setParentInstitution(parent);
        }
        return institution;
    }
}
