/*
 * Checks deposits of a thesis package by HTTP PUT, authenticated by HTTP Basic with an institution
 * code as user name and its token as password. Every request is built by the deposit helper, which
 * attaches the credentials, the application/zip content type and the zipped test thesis from the
 * test resources. Single tests then override the method, content type or content to trigger each
 * refusal. Responses are XML with a status element, and a successful deposit is also checked in
 * the thesis and deposit request repositories.
 */
package pl.edu.sybeto.crpd.webapp.deposit;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.google.common.io.ByteStreams;

import java.io.IOException;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisDepositRequestRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;
import pl.edu.sybeto.crpd.webapp.AbstractWebTest;

public class DepositControllerTest extends AbstractWebTest {

    @Autowired
    private InstitutionRepository institutions;
    @Autowired
    private ThesisMetadataRepository theses;
    @Autowired
    private ThesisDepositRequestRepository depositRequests;

    private static byte[] thesisZip() throws IOException {
        return ByteStreams.toByteArray(DepositControllerTest.class.getResourceAsStream("/itdata/test-thesis.zip"));
    }

    /**
     * Builder settings made later replace earlier ones, so a caller can still change the content
     * type or content after this helper.
     */
    private MockHttpServletRequestBuilder deposit(MockHttpServletRequestBuilder request, String user, String token) throws IOException {
        return request.with(httpBasic(user, token)).contentType("application/zip").content(thesisZip());
    }

    @Test
    public void depositsThesisOfUnit() throws Exception {
        // The path carries the unit code test/faculty and the external id D.1, and the user name
        // is that same code, so the unit deposits into its own space.
        mvc.perform(deposit(put("/institutions/test/faculty/theses/D.1"), "test/faculty", "test/facultytoken"))
                .andExpect(status().isOk())
                .andExpect(content().string(containsString("<status>OK</status>")));

        // The stored thesis is found by the id of the institution with that code and by the
        // external id from the path; its title comes from the package.
        ThesisMetadata thesis = theses.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(
                institutions.findOneByCode("test/faculty").getId(), "D.1");
        assertNotNull(thesis);
        assertEquals("Test thesis", thesis.getCore().getTitle());
        // The newest deposit request of the thesis records the depositing institution's name as
        // its user name.
        assertEquals("Institution test/faculty", depositRequests.findAllByThesisMetadataIdOrderByCreationDateDesc(thesis.getId()).get(0).getUsername());
    }

    @Test
    public void refusesBadCredentialsWithBasicChallenge() throws Exception {
        // A wrong token gives 401 with a Basic challenge header, and the body still follows the
        // XML status format.
        mvc.perform(deposit(put("/institutions/testuni/theses/D2"), "testuni", "wrong"))
                .andExpect(status().isUnauthorized())
                .andExpect(header().string("WWW-Authenticate", startsWith("Basic")))
                .andExpect(content().string(containsString("<status>ERROR</status>")));
    }

    @Test
    public void refusesDepositToAnotherInstitution() throws Exception {
        // Valid credentials of testuni do not permit a deposit into test/faculty, so the request
        // gets 403 rather than 401.
        mvc.perform(deposit(put("/institutions/test/faculty/theses/D3"), "testuni", "testunitoken"))
                .andExpect(status().isForbidden());
    }

    @Test
    public void refusesWrongMethodContentTypeAndContent() throws Exception {
        // Each case changes one thing in an otherwise valid request, so the message shows which
        // check refused it: POST instead of PUT, then text/plain, then a body that is not a zip.
        mvc.perform(deposit(post("/institutions/testuni/theses/D4"), "testuni", "testunitoken"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string(containsString("only PUT allowed")));
        mvc.perform(deposit(put("/institutions/testuni/theses/D4"), "testuni", "testunitoken").contentType("text/plain"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string(containsString("only application/zip allowed")));
        mvc.perform(deposit(put("/institutions/testuni/theses/D4"), "testuni", "testunitoken").content("not a zip"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string(containsString("not a zip content")));
    }
}
