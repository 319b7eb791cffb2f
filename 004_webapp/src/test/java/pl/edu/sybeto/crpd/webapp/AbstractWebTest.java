/*
 * Base for the web integration tests. Spring's JUnit runner builds a two-level context hierarchy:
 * the parent holds the persistence, deposit, expose, general and security configuration, and the
 * child holds the web configuration. Before each test a MockMvc is built over that web context.
 * Subclasses send their requests through mvc, which passes the security filter chain first, so
 * authentication, CSRF and access rules apply as they do in the running program.
 */
package pl.edu.sybeto.crpd.webapp;

import javax.servlet.Filter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import pl.edu.sybeto.crpd.deposit.DepositConfiguration;
import pl.edu.sybeto.crpd.expose.service.ExposeConfiguration;
import pl.edu.sybeto.crpd.persistence.PersistenceConfiguration;

/**
 * The program's root and servlet contexts as DispatcherServletInitializer joins them, with the
 * security filter chain, against the MongoDB stand-in, under the start's profiles.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
        @ContextConfiguration(classes = { PersistenceConfiguration.class, DepositConfiguration.class,
                ExposeConfiguration.class, GeneralConfiguration.class, SecurityConfiguration.class }),
        @ContextConfiguration(classes = WebappConfiguration.class) })
@ActiveProfiles({ "test", "test-data" })
public abstract class AbstractWebTest {

    @Autowired
    protected WebApplicationContext context;

    // Without this filter added to MockMvc, requests would reach the controllers with no
    // authentication or access checks at all.
    @Autowired
    private Filter springSecurityFilterChain;

    protected MockMvc mvc;

    @Before
    public void setUpMvc() {
        // Rebuilt before every test, so each test starts with a fresh MockMvc, but the application
        // context and the data it has stored are not rebuilt by this step.
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain).build();
    }
}
