/*
 * Unit-tests how UiThesisSearchService.determineUniversitiesAndBasicOrgUnits fills the
 * universities and basic units of ThesisSearchCriteria from the user's rights.
 * CurrentUserInstService is mocked, and every call passes the same one-role array. Within a test,
 * later steps build new criteria, but the stubs set by earlier steps stay in force, so the order
 * of the steps matters.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import org.junit.Test;

import pl.edu.sybeto.crpd.persistence.dto.ThesisSearchCriteria;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserInstService;

/**
 * How the search criteria are narrowed to the user's universities and units.
 */
public class UiThesisSearchServiceTest {

    private static final Role[] ROLES = { Role.UNIVERSITY_OPERATOR };

    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh service,
     * mock and criteria.
     */
    private UiThesisSearchService service = new UiThesisSearchService();
    private CurrentUserInstService rights = mock(CurrentUserInstService.class);
    private Institution uni = institution("U");
    private Institution otherUni = institution("V");
    private Institution unitA = institution("U/A");
    private Institution unitB = institution("V/B");
    private ThesisSearchCriteria criteria = new ThesisSearchCriteria();

    {
        // The instance initializer runs after the field initializers, so rights is already built
        // when it is handed to the service.
        service.setCurrentUserInstService(rights);
    }

    @Test
    public void chosenUniversityIsSearchedWithTheChosenOrPermittedUnits() {
        // A chosen unit is kept as given. findBasicOrgUnits is not stubbed yet and returns an
        // empty set from the mock, yet unitA still ends up in the criteria.
        criteria.setUniversity(uni);
        criteria.setBasicOrgUnit(unitA);
        service.determineUniversitiesAndBasicOrgUnits(criteria, ROLES);
        assertEquals(Lists.newArrayList(uni), criteria.getUniversities());
        assertEquals(Lists.newArrayList(unitA), criteria.getBasicOrgUnits());

        criteria = new ThesisSearchCriteria();
        criteria.setUniversity(uni);
        // With no unit chosen, the units the user may access within the chosen university are
        // filled in.
        when(rights.findBasicOrgUnits(uni, ROLES)).thenReturn(Sets.newHashSet(unitA));
        service.determineUniversitiesAndBasicOrgUnits(criteria, ROLES);
        assertEquals(Lists.newArrayList(unitA), criteria.getBasicOrgUnits());

        // with a right to all units of the university they are not listed
        criteria = new ThesisSearchCriteria();
        criteria.setUniversity(uni);
        // The earlier stub still returns unitA, so the empty list shows that a right to all units
        // overrides the list of permitted units.
        when(rights.hasRightToAllBasicOrgUnits(uni, ROLES)).thenReturn(true);
        service.determineUniversitiesAndBasicOrgUnits(criteria, ROLES);
        assertTrue(criteria.getBasicOrgUnits().isEmpty());
    }

    @Test
    public void withoutUniversityTheSearchIsLimitedToThePermittedOnesUnlessAllAre() {
        // With no university chosen, the universities become the permitted ones, and the units
        // become the union of each permitted university's units.
        when(rights.findDirectOrIndirectUniversities(ROLES)).thenReturn(Sets.newHashSet(uni, otherUni));
        when(rights.findBasicOrgUnits(uni, ROLES)).thenReturn(Sets.newHashSet(unitA));
        when(rights.findBasicOrgUnits(otherUni, ROLES)).thenReturn(Sets.newHashSet(unitB));
        service.determineUniversitiesAndBasicOrgUnits(criteria, ROLES);
        assertEquals(Sets.newHashSet(uni, otherUni), Sets.newHashSet(criteria.getUniversities()));
        assertEquals(Sets.newHashSet(unitA, unitB), Sets.newHashSet(criteria.getBasicOrgUnits()));

        criteria = new ThesisSearchCriteria();
        // The earlier stubs remain in force, yet a direct right to all universities leaves both
        // lists empty.
        when(rights.hasDirectRightToAllUniversities(ROLES)).thenReturn(true);
        service.determineUniversitiesAndBasicOrgUnits(criteria, ROLES);
        assertTrue(criteria.getUniversities().isEmpty());
        assertTrue(criteria.getBasicOrgUnits().isEmpty());
    }

    private static Institution institution(String code) {
        Institution institution = new Institution();
        institution.setCode(code);
        return institution;
    }
}
