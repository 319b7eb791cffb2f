/*
 * Drives the OAI-PMH base URL screen at /institutions/oaipmh through MockMvc as a university
 * repository admin, then checks what reached the server and change-request repositories.
 * setUpUniversity finds or creates the university oaiuni and builds an authentication scoped to
 * it. submit posts a one-row form and returns the change requests that the controller left in the
 * flash map on its redirect. One test runs set, change and clear in that order, because each step
 * depends on the server row the step before saved. The other test checks that an invalid URL, an
 * unchanged URL and an institution outside the admin's rights produce no change.
 */
package pl.edu.sybeto.crpd.webapp.institution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.InstitutionalServerChangeRequest;
import pl.edu.sybeto.crpd.persistence.model.InstitutionalServerChangeRequest.Operation;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionalServerChangeRequestRepository;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionalServerRepository;
import pl.edu.sybeto.crpd.webapp.AbstractWebTest;
import pl.edu.sybeto.crpd.webapp.institution.InstitutionalServerManagerController.ServersForm;
import pl.edu.sybeto.crpd.webapp.security.CrpdAuthentication;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;
import pl.edu.sybeto.crpd.webapp.security.Role;

/**
 * A repository admin sets, changes and clears the OAI-PMH base URL of its university; the
 * rules of the change requests.
 */
public class InstitutionalServerTest extends AbstractWebTest {

    @Autowired
    private InstitutionRepository institutions;
    @Autowired
    private InstitutionalServerRepository servers;
    @Autowired
    private InstitutionalServerChangeRequestRepository changeRequests;

    private Institution uni;
    private RequestPostProcessor repositoryAdmin;

    @Before
    public void setUpUniversity() {
        // The university is looked up before it is created, so reruns against the same database
        // reuse it instead of saving a second one with the code oaiuni.
        uni = institutions.findOneByCode("oaiuni");
        if (uni == null) {
            uni = new Institution();
            uni.setCode("oaiuni");
            uni.setOpiId("oaiuni-OPI");
            uni.setName("OAI university");
            uni = institutions.save(uni);
        }
        // The role UNIVERSITY_REPOSITORY_ADMIN is bound to this university only, which is why
        // testuni counts as foreign in the second test.
        repositoryAdmin = authentication(new CrpdAuthentication("repoadmin",
                Lists.newArrayList(new CrpdGrantedAuthority(Role.UNIVERSITY_REPOSITORY_ADMIN, uni))));
    }

    @SuppressWarnings("unchecked")
    private List<InstitutionalServerChangeRequest> submit(String institutionId, String baseURL) throws Exception {
        // The cast is unchecked because the flash map holds plain Objects. If the attribute is
        // missing, the result is null and callers fail with a NullPointerException rather than an
        // assertion. The CSRF token is needed for the POST to pass the security chain.
        return (List<InstitutionalServerChangeRequest>) mvc.perform(post("/institutions/oaipmh").with(repositoryAdmin).with(csrf())
                .param("labels[0]", "OAI university").param("servers[0].institutionId", institutionId).param("servers[0].baseURL", baseURL))
                .andExpect(redirectedUrl("/institutions/oaipmh"))
                .andReturn().getFlashMap().get("institutionalServerChangeRequests");
    }

    @Test
    public void setsChangesAndClearsBaseURL() throws Exception {
        // The GET prepares the form with one row for the admin's university; the form is read from
        // the model under serversForm.
        ServersForm form = (ServersForm) mvc.perform(get("/institutions/oaipmh").with(repositoryAdmin))
                .andExpect(view().name("institutions/oaipmh")).andReturn().getModelAndView().getModel().get("serversForm");
        assertEquals(Lists.newArrayList("OAI university"), form.getLabels());
        assertEquals(uni.getId(), form.getServers().get(0).getInstitutionId());

        // Both the first setting and the later change come back as EDIT, so these asserts do not
        // tell a creation from an update.
        assertEquals(Operation.EDIT, submit(uni.getId(), "http://repo.example.org/oai").get(0).getOperation());
        assertEquals(Operation.EDIT, submit(uni.getId(), "http://repo2.example.org/oai").get(0).getOperation());
        assertEquals("http://repo2.example.org/oai", servers.findOneByInstitutionId(uni.getId()).getBaseURL());
        // An empty base URL is how a server is cleared: it yields a DELETE request, and the server
        // row is gone afterwards.
        assertEquals(Operation.DELETE, submit(uni.getId(), "").get(0).getOperation());
        assertNull(servers.findOneByInstitutionId(uni.getId()));
        // the saved change requests can be read back
        assertTrue(changeRequests.findAll().stream().anyMatch(request -> request.getSubjectIdentification().equals("http://repo2.example.org/oai")));
    }

    @Test
    public void refusesInvalidUnchangedAndForeignServers() throws Exception {
        // This request goes without submit because an invalid URL does not redirect. The form view
        // is rendered again, with the error code URL on servers[0].baseURL.
        mvc.perform(post("/institutions/oaipmh").with(repositoryAdmin).with(csrf())
                .param("servers[0].institutionId", uni.getId()).param("servers[0].baseURL", "not a url"))
                .andExpect(view().name("institutions/oaipmh"))
                .andExpect(model().attributeHasFieldErrorCode("serversForm", "servers[0].baseURL", "URL"));

        // The first result is not checked, because an earlier run may already have stored this
        // URL. The second submit with the same value must produce no change request.
        submit(uni.getId(), "http://same.example.org/oai");
        assertTrue(submit(uni.getId(), "http://same.example.org/oai").isEmpty());

        // testuni is an institution on which the admin holds no role, so the post still redirects,
        // but it yields an empty list and stores no server.
        String foreignId = institutions.findOneByCode("testuni").getId();
        assertTrue(submit(foreignId, "http://foreign.example.org/oai").isEmpty());
        assertNull(servers.findOneByInstitutionId(foreignId));
    }
}
