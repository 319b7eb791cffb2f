/*
 * Tests deposit tokens of institutions. A repository admin of a university generates and clears a
 * token for one of its units over the web, and a real deposit checks whether the token is
 * accepted. The generator and validator are also called directly to test regeneration. Before each
 * test a helper finds or creates a university and one basic org unit under it, so repeated tests
 * reuse the same stored pair. The last loop checks which rows of the tokens page each right sees.
 */
package pl.edu.sybeto.crpd.webapp.institution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.AbstractWebTest;
import pl.edu.sybeto.crpd.webapp.security.CrpdAuthentication;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;
import pl.edu.sybeto.crpd.webapp.security.InstitutionTokenValidator;
import pl.edu.sybeto.crpd.webapp.security.Role;

/**
 * A repository admin of a university generates and clears deposit tokens; the rules of
 * regeneration, validation and of which rows may be changed.
 */
public class InstitutionTokenTest extends AbstractWebTest {

    @Autowired
    private InstitutionRepository institutions;
    @Autowired
    private InstitutionTokenGenerator generator;
    @Autowired
    private InstitutionTokenValidator validator;

    private Institution uni;
    private Institution unit;

    /**
     * The university is prepared first because the unit refers to it as its parent.
     */
    @Before
    public void setUpInstitutions() {
        uni = institution("tokenuni", null);
        unit = institution("tokenuni/unit", uni);
    }

    /**
     * Looks the institution up by code and creates it only when absent, deriving the OPI id and
     * name from the code; for example, tokenuni/unit gets tokenuni/unit-OPI. A parent makes it a
     * basic org unit. An institution that already exists is returned as stored.
     */
    private Institution institution(String code, Institution parent) {
        Institution inst = institutions.findOneByCode(code);
        if (inst == null) {
            inst = new Institution();
            inst.setCode(code);
            inst.setOpiId(code + "-OPI");
            inst.setName("Institution " + code);
            if (parent != null) {
                inst.setBasicOrgUnit(true);
                inst.setParentInstitution(parent);
            }
            inst = institutions.save(inst);
        }
        return inst;
    }

    /**
     * The granted authority names the institution the role covers, so the same user name gets
     * different rights depending on the institution passed.
     */
    private RequestPostProcessor repositoryAdminOf(Institution institution) {
        return authentication(new CrpdAuthentication("repoadmin",
                Lists.newArrayList(new CrpdGrantedAuthority(Role.UNIVERSITY_REPOSITORY_ADMIN, institution))));
    }

    /**
     * Deposits the test thesis into the unit with the given token as password and returns only the
     * status: 200 when the token is accepted, 401 when it is not.
     */
    private int deposit(String token) throws Exception {
        return mvc.perform(put("/institutions/tokenuni/unit/theses/T1").with(httpBasic("tokenuni/unit", token)).contentType("application/zip")
                .content(ByteStreams.toByteArray(getClass().getResourceAsStream("/itdata/test-thesis.zip"))))
                .andReturn().getResponse().getStatus();
    }

    @Test
    public void generatedTokenDepositsUntilCleared() throws Exception {
        // The new token is returned only through the flash map, under newGeneratedToken, next to
        // the institution acted on.
        String token = (String) mvc.perform(post("/institutions/" + unit.getId() + "/token/generate").with(repositoryAdminOf(uni)).with(csrf()))
                .andExpect(redirectedUrl("/institutions/tokens")).andExpect(flash().attribute("lastActionInstitution", unit))
                .andReturn().getFlashMap().get("newGeneratedToken");
        assertEquals(200, deposit(token));

        // Clearing marks the institution as having no token, after which the same token no longer
        // authenticates a deposit.
        mvc.perform(post("/institutions/" + unit.getId() + "/token/clear").with(repositoryAdminOf(uni)).with(csrf()))
                .andExpect(redirectedUrl("/institutions/tokens")).andExpect(flash().attribute("tokenDeleted", true));
        assertFalse(institutions.findOne(unit.getId()).isTokenGenerated());
        assertEquals(401, deposit(token));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void regeneratedTokenReplacesOldAndRowsFollowRights() throws Exception {
        // Each regeneration yields a new token. The institution is reloaded after both calls, and
        // only the latest token validates against it.
        String first = generator.regenerateToken(uni.getId());
        String second = generator.regenerateToken(uni.getId());
        assertNotEquals(first, second);
        Institution stored = institutions.findOne(uni.getId());
        assertTrue(validator.validateInstitutionToken(stored, second));
        assertFalse(validator.validateInstitutionToken(stored, first));

        // A right on the university permits its row and lists all its units; a right on a unit
        // lists the university without permission and that unit only.
        for (Institution rightOn : Lists.newArrayList(uni, unit)) {
            // Expecting exactly one unit relies on setUpInstitutions reusing the stored pair
            // rather than adding new institutions on each run.
            List<InstitutionTokenRecord> records = (List<InstitutionTokenRecord>) mvc.perform(get("/institutions/tokens").with(repositoryAdminOf(rightOn)))
                    .andExpect(view().name("institutionTokensEdit"))
                    .andReturn().getModelAndView().getModel().get("institutionTokenRecords");
            assertEquals(1, records.size());
            assertEquals(uni, records.get(0).getUniversity());
            assertEquals(rightOn == uni, records.get(0).isTokenGenerationPermitted());
            assertEquals(Lists.newArrayList(unit), records.get(0).getBasicOrgUnits());
        }
    }
}
