/*
 * Drives the data client editor through MockMvc as an authenticated ministry operator. It checks
 * the effects both in the repositories and on access to the ResourceSync capability list from a
 * client's addresses. The helpers build a save request with indexed address parameters, probe the
 * capability list from a given remote address, and post a toggle that returns the operation of the
 * change request flashed back. The first test walks one client through create, list, edit, disable
 * and enable; the second checks what the editor refuses.
 */
package pl.edu.sybeto.crpd.webapp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

import pl.edu.sybeto.crpd.persistence.model.DataClient;
import pl.edu.sybeto.crpd.persistence.model.DataClientChangeRequest;
import pl.edu.sybeto.crpd.persistence.model.DataClientChangeRequest.Operation;
import pl.edu.sybeto.crpd.persistence.repository.DataClientChangeRequestRepository;
import pl.edu.sybeto.crpd.persistence.repository.DataClientRepository;
import pl.edu.sybeto.crpd.webapp.AbstractWebTest;
import pl.edu.sybeto.crpd.webapp.security.CrpdAuthentication;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;
import pl.edu.sybeto.crpd.webapp.security.Role;

/**
 * A ministry operator creates, edits, disables and enables a data client, whose addresses
 * get ResourceSync access only while it is enabled (RemoteAddrAuthenticationService); the rules
 * of the editor.
 */
public class DataClientTest extends AbstractWebTest {

    @Autowired
    private DataClientRepository clients;
    @Autowired
    private DataClientChangeRequestRepository changeRequests;

    /**
     * An authentication placed straight into the security context, so requests skip the login
     * form; every POST also adds csrf() because the security filter chain checks the token.
     */
    private RequestPostProcessor operator = authentication(new CrpdAuthentication("operator",
            Lists.newArrayList(new CrpdGrantedAuthority(Role.MINISTRY_OPERATOR))));

    /**
     * Fields bind by name: owner.name goes into the nested owner, and each address goes in as
     * ips[i]. For example, "a", " ", "b" gives ips[0]=a, ips[1]=" " and ips[2]=b.
     */
    private MockHttpServletRequestBuilder save(String url, String name, String... ips) {
        MockHttpServletRequestBuilder request = post(url).with(operator).with(csrf()).param("name", name).param("owner.name", "Owner");
        for (int i = 0; i < ips.length; i++) request.param("ips[" + i + "]", ips[i]);
        return request;
    }

    /**
     * Returns the status of an anonymous capability list request whose remote address is set to
     * ip: 200 when an enabled client has that address, 403 when none does.
     */
    private int rsStatusFrom(final String ip) throws Exception {
        return mvc.perform(get("/data/rs/capabilitylist.xml").with(request -> {
            request.setRemoteAddr(ip);
            return request;
        })).andReturn().getResponse().getStatus();
    }

    /**
     * Toggling redirects to the index and flashes the DataClientChangeRequest it made; the
     * operation of that request tells whether the client was disabled or enabled.
     */
    private Operation toggle(String id) throws Exception {
        return ((DataClientChangeRequest) mvc.perform(post("/clients/" + id + "/toggle").with(operator).with(csrf()))
                .andExpect(redirectedUrl("/clients/index")).andReturn().getFlashMap().get("dataClientChangeRequest")).getOperation();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clientCreatedEditedDisabledAndEnabled() throws Exception {
        mvc.perform(get("/clients/new").with(operator)).andExpect(view().name("clients/edit"))
                .andExpect(model().attributeExists("dataClient"));
        // The blank middle address is not kept, so only two addresses are stored, as the assertion
        // after the lookup checks.
        mvc.perform(save("/clients/new", "Reader", "10.9.0.1", " ", "10.9.0.2"))
                .andExpect(redirectedUrl("/clients/index")).andExpect(flash().attributeExists("dataClientChangeRequest"));
        DataClient client = clients.findOneByIps("10.9.0.1");
        assertEquals(Lists.newArrayList("10.9.0.1", "10.9.0.2"), client.getIps());
        assertEquals(200, rsStatusFrom("10.9.0.2"));
        List<DataClient> listed = (List<DataClient>) mvc.perform(get("/clients/index").with(operator)).andExpect(view().name("clients/index"))
                .andReturn().getModelAndView().getModel().get("dataClientList");
        assertTrue(listed.stream().anyMatch(c -> c.getName().equals("Reader")));

        mvc.perform(save("/clients/" + client.getId() + "/edit", "Reader 2", "10.9.0.3")).andExpect(redirectedUrl("/clients/index"));
        assertEquals("Reader 2", clients.findOne(client.getId()).getName());
        assertEquals(403, rsStatusFrom("10.9.0.1"));

        // A new client starts enabled, so the first toggle disables it and its current address is
        // refused; the second toggle enables it again and access returns.
        assertEquals(Operation.DISABLE, toggle(client.getId()));
        assertFalse(clients.findOne(client.getId()).isEnabled());
        assertEquals(403, rsStatusFrom("10.9.0.3"));
        assertEquals(Operation.ENABLE, toggle(client.getId()));
        assertEquals(200, rsStatusFrom("10.9.0.3"));
        // the saved change requests can be read back
        assertTrue(changeRequests.findAll().stream().anyMatch(request -> request.getSubjectName().equals("Reader 2")));
    }

    @Test
    public void editorRefusesDuplicateNameAndInvalidAddress() throws Exception {
        mvc.perform(save("/clients/new", "Duplicate", "10.9.1.1")).andExpect(redirectedUrl("/clients/index"));
        // A second client with an existing name is refused with dataClient.duplicate on name, and
        // the edit view is rendered again instead of a redirect.
        mvc.perform(save("/clients/new", "Duplicate", "10.9.1.2"))
                .andExpect(view().name("clients/edit")).andExpect(model().attributeHasFieldErrorCode("dataClient", "name", "dataClient.duplicate"));
        // An address that cannot be converted fails binding at its own index, ips[1], with
        // typeMismatch, while the valid ips[0] raises no error.
        mvc.perform(save("/clients/new", "Invalid", "10.9.1.3", "not an address"))
                .andExpect(view().name("clients/edit")).andExpect(model().attributeHasFieldErrorCode("dataClient", "ips[1]", "typeMismatch"));
        // The blank name is trimmed to null by the String formatter and so fails NotBlank.
        mvc.perform(save("/clients/new", " ", "10.9.1.4"))
                .andExpect(view().name("clients/edit")).andExpect(model().attributeHasFieldErrorCode("dataClient", "name", "NotBlank"));
        // Toggling an unknown client changes nothing.
        mvc.perform(post("/clients/000000000000000000000000/toggle").with(operator).with(csrf()))
                .andExpect(redirectedUrl("/clients/index")).andExpect(flash().attributeCount(0));
    }
}
