package pl.edu.sybeto.crpd.webapp;

import com.google.common.collect.Lists;

import java.util.Collections;

import javax.servlet.Filter;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.servlet.configuration.EnableWebMvcSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationProvider;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.HttpSessionCsrfTokenRepository;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;

import pl.edu.sybeto.crpd.webapp.security.CrpdDaoAuthenticationProvider;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;
import pl.edu.sybeto.crpd.webapp.security.DepositBasicAuthenticationEntryPoint;
import pl.edu.sybeto.crpd.webapp.security.InstitutionTokenAuthenticationProvider;
import pl.edu.sybeto.crpd.webapp.security.RemoteAddrAuthenticationFilter;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.security.opi.OpiAuthenticationProvider;
import pl.edu.sybeto.sedno.icmopi.auth.LoginSoap;

@Configuration
@EnableWebMvcSecurity
@ComponentScan(basePackages = "pl.edu.sybeto.crpd.webapp.security")
public class SecurityConfiguration {
    /**
     * Order 1 sees only PUT and POST on the two deposit patterns, and other methods on those paths
     * fall through to later chains. Example: PUT /institutions/5/theses/x lands here, while GET on
     * the same path reaches the OPI chain and needs a show role.
     */
    @Configuration
    @Order(1)
    public static class RestDepositSecurityConfiguration extends WebSecurityConfigurerAdapter {
        /**
         * Calls from configure go through the configuration proxy, so they get this same bean
         * array.
         */
        @Bean
        public Role[] thesisDepositRoles() {
            return new Role[] {
                    Role.UNIVERSITY_REPOSITORY
            };
        }

        @Override
        protected void configure(HttpSecurity http) throws Exception {
            String[] depositThesisUrlPatterns = {"/institutions/*/theses/**", "/institutions/*/*/theses/**"};

            // Sessions are stateless and CSRF is off because deposit clients send credentials with
            // each request. Failed Basic authentication is answered by the deposit entry point,
            // and denials forward to the deposit access denied page.
            http
                .requestMatchers()
                .requestMatchers(new OrRequestMatcher(

                        new AntPathRequestMatcher(depositThesisUrlPatterns[0], HttpMethod.PUT.name()),
                        new AntPathRequestMatcher(depositThesisUrlPatterns[0], HttpMethod.POST.name()),

                        new AntPathRequestMatcher(depositThesisUrlPatterns[1], HttpMethod.PUT.name()),
                        new AntPathRequestMatcher(depositThesisUrlPatterns[1], HttpMethod.POST.name())
                ))

                .and()
                .authorizeRequests()
                .antMatchers(depositThesisUrlPatterns)
                    .hasAnyAuthority(names(thesisDepositRoles()))
                .anyRequest().authenticated()
                .and()
                .authenticationProvider(institutionTokenAuthenticationProvider())
                .httpBasic()
                .authenticationEntryPoint(depositBasicAuthenticationEntryPoint())
                .and()
                .exceptionHandling()
                .accessDeniedPage("/errors/deposit/accessDenied")
                .and()
                .sessionManagement()
                .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and()
                .csrf().disable()
        ;

        }

        @Bean
        AuthenticationEntryPoint depositBasicAuthenticationEntryPoint() {
            return new DepositBasicAuthenticationEntryPoint();
        }

        @Bean
        AuthenticationProvider institutionTokenAuthenticationProvider() {
            return new InstitutionTokenAuthenticationProvider();
        }
    }

    @Configuration
    @Order(2)
    public static class DataSecurityConfiguration extends WebSecurityConfigurerAdapter {
        /**
         * Requests outside these two paths are left to the OPI chain.
         */
        @Override
        protected void configure(HttpSecurity http) throws Exception {
            http
                .requestMatchers()
                    .antMatchers("/data/**", "/.well-known/resourcesync")
                .and()
                    .authorizeRequests()
                    .anyRequest().hasAuthority(Role.DATA_CLIENT.name())
                .and()
                    .sessionManagement()
                        .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and()
                .addFilter(remoteAddrAuthenticationFilter())
            ;
        }

        /**
         * Overriding this gives the chain its own manager holding just the pre-authenticated
         * provider, and authenticationManager() in the filter bean returns that manager.
         */
        @Override
        protected void configure(AuthenticationManagerBuilder auth) throws Exception {
            auth.authenticationProvider(preAuthenticatedAuthenticationProvider());
        }

        private AuthenticationProvider preAuthenticatedAuthenticationProvider() {
            PreAuthenticatedAuthenticationProvider provider = new PreAuthenticatedAuthenticationProvider();
            provider.setPreAuthenticatedUserDetailsService(new AuthenticationUserDetailsService<PreAuthenticatedAuthenticationToken>() {
                @Override
                public UserDetails loadUserDetails(PreAuthenticatedAuthenticationToken token) {
                    // Any token reaching the provider becomes a user named after its principal
                    // with DATA_CLIENT. The password is a placeholder because User rejects a null
                    // or empty one, and this provider never checks it.
                    return new User(token.getName(), "unused",
                            Collections.singleton(new CrpdGrantedAuthority(Role.DATA_CLIENT)));
                }
            });

            return provider;
        }

        @Bean
        Filter remoteAddrAuthenticationFilter() throws Exception {
            RemoteAddrAuthenticationFilter filter = new RemoteAddrAuthenticationFilter();
            // The manager set here is the one built by configure(AuthenticationManagerBuilder)
            // above, so the filter's authentication goes to the pre-authenticated provider.
            filter.setAuthenticationManager(authenticationManager());

            return filter;
        }
    }

    /**
     * Session attribute key under which the OPI chain's CSRF repository stores the token; it is
     * public so other code can look the token up by the same key.
     */
    public static final String CSRF_TOKEN_SESSION_ATTR_NAME = "HTTP_CSRF_TOKEN";

    @Configuration
    public static class OpiSecurityConfiguration extends WebSecurityConfigurerAdapter {
        @Autowired
        private PasswordEncoder passwordEncoder;

        @Value("${opi.auth.ws.url}")
        private String opiAuthWsUrl;

        /**
         * Used as both the connect and the receive timeout of the OPI client, in milliseconds.
         */
        @Value("${opi.auth.ws.timeout}")
        private long opiAuthWsTimeout;

        @Value("${crpdAdmin.login}")
        private String crpdAdminLogin;

        /**
         * Becomes the stored password of the in-memory admin, so it must be a value the shared
         * BCrypt encoder can match.
         */
        @Value("${crpdAdmin.passwordHash}")
        private String crpdAdminPasswordHash;

        /**
         * Search and show roles are separate beans with the same members, so either list can
         * change alone.
         */
        @Bean
        public Role[] thesisSearchRoles() {
            return new Role[]{
                    Role.MINISTRY_OPERATOR,
                    Role.PAKA,
                    Role.UNIVERSITY_OPERATOR,
                    Role.ADMIN
            };
        }

        @Bean
        public Role[] thesisShowRoles() {
            return new Role[]{
                    Role.MINISTRY_OPERATOR,
                    Role.PAKA,
                    Role.UNIVERSITY_OPERATOR,
                    Role.ADMIN
            };
        }

        @Bean
        public Role[] thesisEditRoles() {
            return new Role[]{
                    Role.UNIVERSITY_OPERATOR
            };
        }

        @Bean
        public Role[] instTokenGenerateRoles() {
            return new Role[]{
                    Role.UNIVERSITY_REPOSITORY_ADMIN
            };
        }

        @Override
        protected void configure(HttpSecurity http) throws Exception {
            http.antMatcher("/**")
                    .authorizeRequests()
                    .antMatchers("/console/**").hasAuthority(Role.ADMIN.name())
                    .antMatchers("/testInstitutions").permitAll()
                    .antMatchers("/login").permitAll()
                    .antMatchers("/static/**").permitAll()
                    .antMatchers("/errors/**").permitAll()
                    .antMatchers("/theses/templink/new/**").hasAuthority(Role.UNIVERSITY_OPERATOR.name())
                    .antMatchers(
                            "/theses/templink/*",
                            "/theses/templink/*/*",
                            "/theses/templink/*/*/contentFiles/*"
                    ).permitAll()
                    .antMatchers("/theses/search/**").hasAnyAuthority(names(thesisSearchRoles()))
                    .antMatchers("/theses/add/**", "/theses/*/edit", "/theses/edit/**", "/theses/save*/**").hasAnyAuthority(names(thesisEditRoles()))
                    .antMatchers("/theses/*", "/theses/*/contentFiles/*").hasAnyAuthority(names(thesisShowRoles()))
                    .antMatchers("/institutions/tokens", "/institutions/*/token/*").hasAnyAuthority(names(instTokenGenerateRoles()))
                    .antMatchers(HttpMethod.GET, "/institutions/*/theses/*", "/institutions/*/*/theses/*").hasAnyAuthority(names(thesisShowRoles()))
                    .antMatchers("/clients/**").hasAuthority(Role.MINISTRY_OPERATOR.name())
                    .antMatchers("/institutions/oaipmh").hasAuthority(Role.UNIVERSITY_REPOSITORY_ADMIN.name())
                    .antMatchers("/").authenticated()
                    .anyRequest().denyAll()
                    .and()
                    .exceptionHandling()
                    .accessDeniedPage("/errors/accessDenied")
                    .and()
                    .authenticationProvider(crpdLocalAuthenticationProvider())
                    .authenticationProvider(opiAuthenticationProvider())
                    .formLogin()
                    .loginPage("/login")
                    .defaultSuccessUrl("/")
                    .and()
                    .csrf()
                    .csrfTokenRepository(csrfTokenRepository());
        }

        /**
         * Session-backed repository under a custom attribute name; because CSRF stays on with form
         * login, each state-changing form must post the token.
         */
        @Bean
        public CsrfTokenRepository csrfTokenRepository() {
            HttpSessionCsrfTokenRepository tokenRepository = new HttpSessionCsrfTokenRepository();
            tokenRepository.setSessionAttributeName(CSRF_TOKEN_SESSION_ATTR_NAME);
            return tokenRepository;
        }

        @Bean
        AuthenticationProvider opiAuthenticationProvider() {
            return new OpiAuthenticationProvider();
        }

        /**
         * JAX-WS proxy to the remote login service at opi.auth.ws.url, exposed as a bean so other
         * components can inject it.
         */
        @Bean
        LoginSoap opiAuthService() {
            JaxWsProxyFactoryBean wsClient = new JaxWsProxyFactoryBean();
            wsClient.setAddress(opiAuthWsUrl);
            wsClient.setServiceClass(LoginSoap.class);
            LoginSoap loginSoap = (LoginSoap) wsClient.create();

            // The proxy's CXF client gives access to its HTTP conduit, where the policy applies
            // opi.auth.ws.timeout. For example, 5000 makes a call fail after five seconds without
            // a connection or without a reply.
            Client cl = ClientProxy.getClient(loginSoap);
            HTTPConduit httpConduit = (HTTPConduit) cl.getConduit();
            HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
            httpClientPolicy.setConnectionTimeout(opiAuthWsTimeout);
            httpClientPolicy.setReceiveTimeout(opiAuthWsTimeout);
            httpConduit.setClient(httpClientPolicy);

            return loginSoap;
        }

        /**
         * A plain method, not a bean, so each call builds a new provider backed by the one-user
         * store and the shared encoder. configure adds it before the OPI provider, so a login is
         * tried against the local admin first.
         */
        AuthenticationProvider crpdLocalAuthenticationProvider() {
            CrpdDaoAuthenticationProvider authenticationProvider = new CrpdDaoAuthenticationProvider();
            authenticationProvider.setUserDetailsService(crpdUserService());
            authenticationProvider.setPasswordEncoder(passwordEncoder);
            return authenticationProvider;
        }

        InMemoryUserDetailsManager crpdUserService() {
            CrpdGrantedAuthority adminAuthority = new CrpdGrantedAuthority(Role.ADMIN);
            UserDetails admin = new User(crpdAdminLogin, crpdAdminPasswordHash, Lists.newArrayList(adminAuthority));

            return new InMemoryUserDetailsManager(Lists.newArrayList(admin));
        }
    }

    /**
     * Declared on the outer class so the nested OPI configuration can autowire it.
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    /**
     * Turns roles into their enum constant names, the strings hasAnyAuthority compares against
     * granted authorities. For example, {MINISTRY_OPERATOR, ADMIN} gives {"MINISTRY_OPERATOR",
     * "ADMIN"}, and an empty array gives an empty one.
     */
    private static String[] names(Role[] roles) {
        String[] stringRoles = new String[roles.length];
        for (int i = 0; i < roles.length; i++)
            stringRoles[i] = roles[i].name();

        return stringRoles;
    }
}
