/*
 * Checks the local admin's form login, the admin console and the error pages, all through the
 * security filter chain. Login and logout use Spring Security's test request builders, which send
 * credentials or a logout with a CSRF token. The other requests put an authentication straight
 * into the context. The console test ties a console action to its effect on a ResourceSync
 * document, and the error test reaches the error views both by a forward from an access refusal
 * and by direct requests.
 */
package pl.edu.sybeto.crpd.webapp.common;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.instanceOf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.logout;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.google.common.collect.Lists;

import org.junit.Test;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.web.WebAttributes;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

import pl.edu.sybeto.crpd.webapp.AbstractWebTest;
import pl.edu.sybeto.crpd.webapp.security.CrpdAuthentication;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;
import pl.edu.sybeto.crpd.webapp.security.Role;

/**
 * The local admin's login, the console (with its resource list button), the error views.
 */
public class LoginConsoleErrorsTest extends AbstractWebTest {

    /**
     * An ADMIN authentication set directly in the security context, used by requests that should
     * not depend on a session from the form login.
     */
    private RequestPostProcessor admin = authentication(new CrpdAuthentication("admin",
            Lists.newArrayList(new CrpdGrantedAuthority(Role.ADMIN))));

    @Test
    public void adminLogsInAndOut() throws Exception {
        mvc.perform(get("/login")).andExpect(view().name("/login"));
        // A wrong password redirects back to the login page with the error flag and leaves a
        // BadCredentialsException in the session, where the page can read it.
        mvc.perform(formLogin().user("admin").password("wrong"))
                .andExpect(redirectedUrl("/login?error")).andExpect(unauthenticated())
                .andExpect(request().sessionAttribute(WebAttributes.AUTHENTICATION_EXCEPTION, instanceOf(BadCredentialsException.class)));
        // Correct credentials redirect to the root, and the next request shows that an admin there
        // is sent on to the thesis search.
        mvc.perform(formLogin().user("admin").password("admin123"))
                .andExpect(redirectedUrl("/")).andExpect(authenticated().withAuthenticationName("admin"));
        mvc.perform(get("/").with(admin)).andExpect(redirectedUrl("/theses/search"));
        // Logout ends on the login page with the logout flag in the query.
        mvc.perform(logout()).andExpect(redirectedUrl("/login?logout"));
    }

    @Test
    public void consoleRunsResourceListGenerator() throws Exception {
        // Under this test's active profiles, the console's model allows test data generation.
        mvc.perform(get("/console").with(admin))
                .andExpect(view().name("console")).andExpect(model().attribute("testDataGenerationAllowed", true));
        // The generator runs on POST; the console is then shown again by redirect, with the result
        // message flashed.
        mvc.perform(post("/console/generateResourceList").with(admin).with(csrf()))
                .andExpect(redirectedUrl("/console")).andExpect(flash().attribute("result", "Resource List generator run"));
        // Sent without authentication from MockMvc's default remote address, which the test data
        // registers as a data client; the list now names content.txt.
        mvc.perform(get("/data/rs/resourcelist.xml"))
                .andExpect(status().isOk()).andExpect(content().string(containsString("content.txt")));
    }

    @Test
    public void errorViews() throws Exception {
        RequestPostProcessor operator = authentication(new CrpdAuthentication("operator",
                Lists.newArrayList(new CrpdGrantedAuthority(Role.MINISTRY_OPERATOR))));
        // An operator lacks the ADMIN role, so the console is refused with 403 and the request is
        // forwarded to the access denied page.
        mvc.perform(get("/console").with(operator))
                .andExpect(status().isForbidden()).andExpect(forwardedUrl("/errors/accessDenied"));
        mvc.perform(get("/errors/accessDenied")).andExpect(status().isForbidden()).andExpect(view().name("accessDenied"));
        mvc.perform(get("/errors/404")).andExpect(view().name("error404"));
        // A PUT to the 404 page gets status 404 and a body with "requested url not found", whereas
        // the GET above is checked only for the error404 view.
        mvc.perform(put("/errors/404").with(csrf()))
                .andExpect(status().isNotFound()).andExpect(content().string(containsString("requested url not found")));
        // The 500 page sets status 500 itself, even though the request was a plain GET.
        mvc.perform(get("/errors/500")).andExpect(status().isInternalServerError()).andExpect(view().name("error"));
    }
}
