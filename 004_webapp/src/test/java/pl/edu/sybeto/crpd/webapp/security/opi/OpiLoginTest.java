/*
 * Posts the login form through the full security chain as an OPI editor and checks the
 * authentication that results. The unit with OPI id 10010 is found or saved first, because the
 * expected authority refers to it. That authority must equal the one the service builds from the
 * editor's OPI role.
 */
package pl.edu.sybeto.crpd.webapp.security.opi;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.util.Collections;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.AbstractWebTest;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;
import pl.edu.sybeto.crpd.webapp.security.Role;

/**
 * The login of an OPI user: the login form through the security chain and the CXF client of the OPI
 * login service, against the OPI stand-in that OpiStandInListener starts.
 */
public class OpiLoginTest extends AbstractWebTest {

    @Autowired
    private InstitutionRepository institutions;

    @Test
    public void editorLogsInWithItsRoleOnItsUnit() throws Exception {
        // The unit is looked up by OPI id and created only when absent, so reruns on the same
        // database do not save a second unit with the id 10010.
        Institution unit = institutions.findOneByOpiId("10010");
        if (unit == null) {
            unit = new Institution();
            unit.setCode("UP/WMI");
            unit.setOpiId("10010");
            unit.setBasicOrgUnit(true);
            unit = institutions.save(unit);
        }
        // formLogin posts the credentials with a CSRF token. Success redirects to "/", and the
        // authorities must be exactly one UNIVERSITY_OPERATOR authority on this unit.
        mvc.perform(formLogin().user("editor@example.org").password("editor123"))
                .andExpect(redirectedUrl("/"))
                .andExpect(authenticated().withAuthenticationName("editor@example.org")
                        .withAuthorities(Collections.singletonList(new CrpdGrantedAuthority(Role.UNIVERSITY_OPERATOR, unit))));
    }
}
