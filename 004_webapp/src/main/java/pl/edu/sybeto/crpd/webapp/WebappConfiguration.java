/*
 * Spring MVC configuration that builds on Spring Data's web support. It sets up view resolution
 * (Tiles first, then plain JSP), static resources, one-indexed paging, the HTTP message
 * converters, input formatters and a validator that reads its messages from the shared message
 * source. The nested TestData configuration runs only under the "test-data" profile. On startup it
 * seeds a loopback data client and two basic organisational units, deposits a test thesis into
 * each, and keeps the content file id of the second deposit.
 */
package pl.edu.sybeto.crpd.webapp;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.PropertiesFactoryBean;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Profile;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.repository.support.DomainClassConverter;
import org.springframework.data.web.PageableHandlerMethodArgumentResolver;
import org.springframework.data.web.config.SpringDataWebConfiguration;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.MarshallingHttpMessageConverter;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Validator;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.view.InternalResourceViewResolver;
import org.springframework.web.servlet.view.tiles3.TilesConfigurer;
import org.springframework.web.servlet.view.tiles3.TilesViewResolver;

import pl.edu.sybeto.crpd.deposit.service.DepositService;
import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.Contact;
import pl.edu.sybeto.crpd.persistence.model.DataClient;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.DataClientRepository;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisContentRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;
import pl.edu.sybeto.crpd.webapp.format.IPFormatterFactory;
import pl.edu.sybeto.crpd.webapp.format.StringTrimmingFormatter;

/**
 * With useDefaultFilters false, this scan picks up only classes annotated with Controller or
 * ControllerAdvice, so services and repositories are not registered by it.
 */
@Configuration
@EnableWebMvc
@ComponentScan(
        basePackages = "pl.edu.sybeto.crpd",
        useDefaultFilters = false,//false: only these controllers:
        includeFilters = {
                @ComponentScan.Filter(type = FilterType.ANNOTATION, value = Controller.class),
                @ComponentScan.Filter(type = FilterType.ANNOTATION, value = ControllerAdvice.class)
        })
public class WebappConfiguration extends SpringDataWebConfiguration {

    // Injected from the surrounding context and used by the XML converter in
    // configureMessageConverters.
    @Autowired
    private Jaxb2Marshaller depositResponseMarshaller;
    // Passed to the validator so that bean validation messages are resolved through the
    // application's message source.
    @Autowired
    private MessageSource messageSource;

    @Bean
    public PropertiesFactoryBean exposedProperties(){
        PropertiesFactoryBean exposedProperties = new PropertiesFactoryBean();
        // Exposes the classpath file crpd.version.properties as a Properties bean.
        exposedProperties.setLocation(new ClassPathResource("crpd.version.properties"));
        return exposedProperties;
    }

    // Declared static so the placeholder configurer, a bean factory post-processor, can be created
    // before this configuration instance and resolve ${...} placeholders in other beans.
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertyPlaceholderConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }

    /**
     * Declares trivial view resolver for Tiles views.
     */
    @Bean
    public TilesViewResolver tilesViewResolver() {
        TilesViewResolver viewResolver = new TilesViewResolver();
        // A lower order is consulted first, so Tiles definitions are tried before the JSP resolver
        // at order 1.
        viewResolver.setOrder(0);
        return viewResolver;
    }

    /**
     * Declares trivial view resolver for direct JSP views.
     */
    @Bean
    public InternalResourceViewResolver internalResourceViewResolver() {
        InternalResourceViewResolver viewResolver = new InternalResourceViewResolver();
        // A view name such as "console" resolves to /WEB-INF/views/console.jsp when no Tiles
        // definition matches it.
        viewResolver.setPrefix("/WEB-INF/views/");
        viewResolver.setSuffix(".jsp");
        viewResolver.setOrder(1);
        return viewResolver;
    }

    @Bean
    public TilesConfigurer tilesConfigurer() {
        TilesConfigurer tilesConfigurer = new TilesConfigurer();
        tilesConfigurer.setDefinitions(new String[] {"/WEB-INF/tiles.xml"});
        return tilesConfigurer;
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // The cache period is in seconds: 7*24*60*60 = 604800, which is one week.
        registry.addResourceHandler("/static/**")
                .addResourceLocations("/WEB-INF/static/")
                .setCachePeriod(7*24*60*60);
    }

    @Bean
    public PageableHandlerMethodArgumentResolver pageableResolver() {
        // Reuses the superclass's sortResolver, so sort parameters are parsed the same way for
        // pageable arguments.
        PageableHandlerMethodArgumentResolver pageableResolver = new PageableHandlerMethodArgumentResolver(sortResolver());
        // With one-indexed parameters, page=1 maps to the first page (index 0). A requested size
        // above 100 is capped at 100.
        pageableResolver.setOneIndexedParameters(true);
        pageableResolver.setMaxPageSize(100);
        return pageableResolver;
    }

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> httpMessageConverters) {
        // Overriding this method replaces Spring's default converters, so only these three are
        // registered. They are tried in list order when picking a converter for a request or
        // response.
        httpMessageConverters.add(new ResourceHttpMessageConverter());
        httpMessageConverters.add(new MarshallingHttpMessageConverter(depositResponseMarshaller)); //XML
        httpMessageConverters.add(new MappingJackson2HttpMessageConverter()); //JSON
    }

    @Override
    public void addFormatters(FormatterRegistry registry) {
        // Trims every String field during binding, and the factory on the next line handles fields
        // carrying its annotation.
        registry.addFormatterForFieldType(String.class, new StringTrimmingFormatter());
        registry.addFormatterForFieldAnnotation(new IPFormatterFactory());
    }

    @Bean
    public DomainClassConverter domainClassConverter(ConversionService cs) {
        return new DomainClassConverter(cs);
    }

    @Override
    public Validator getValidator(){
        // Returns the same bean as validator(), so @Valid in MVC uses the validator that knows the
        // message source.
        return validator();
    }

    @Bean
    public LocalValidatorFactoryBean validator() {
        LocalValidatorFactoryBean bean = new LocalValidatorFactoryBean();
        bean.setValidationMessageSource(messageSource);
        return bean;
    }

    @Profile("test-data")
    @Configuration
    static class TestData {


        @Autowired DataClientRepository clients;
        @Autowired InstitutionRepository institutions;
        @Autowired
        ThesisMetadataRepository theses;
        @Autowired
        ThesisContentRepository contents;
        @Autowired PasswordEncoder encoder;

        @Autowired
        DepositService service;


        /**
         * Set only at the end of testData(). It holds the content file id of the thesis deposited
         * under BOU_CODE.
         */
        private String fileId;

        public String getFileId() {
            return fileId;
        }

        private static final String UNI_CODE = "testuni";

        static final String BOU_CODE = "test/faculty";

        static final String INVALID_ID = "missing_thing";

        private static final String THESIS_ID = "test.thesis-1";

        private static final String USER_ID = "testuser@example.org";

        private static final String CONTENT_FILE = "content.txt";

        @PostConstruct
        void testData() throws IOException {

            // Order matters: the deposits below look institutions up by code, so both units must
            // be saved first.
            setupTestClientAuthentication();

            setupBasicOrgUnit(UNI_CODE);
            setupBasicOrgUnit(BOU_CODE);

            // The file id from this first deposit is discarded.
            depositTestThesis(institutions.findOneByCode(UNI_CODE));

            fileId = depositTestThesis(institutions.findOneByCode(BOU_CODE));
        }

        private void setupTestClientAuthentication() {
            DataClient localhost = clients.findOneByIps("127.0.0.1");
            if(localhost==null){
                String name = UUID.randomUUID().toString();

                Contact owner = new Contact();
                owner.setName(name + " - Sp. z o.o.");
                owner.setAddress("ul. Promotorska 21 lok. 333");
                owner.setCity("Bardzo Nowe Miasto");
                owner.setPostalCode("55-555");
                owner.setEmail("kontakt@example.com");
                owner.setPhone("555-55-55-55");

                localhost = new DataClient();
                localhost.setName(name);
                localhost.setOwner(owner);
                // Registers both the IPv4 and the IPv6 loopback address.
                localhost.setIps(Arrays.asList("127.0.0.1", "::1"));

                clients.save(localhost);
            }
        }


        private void setupBasicOrgUnit(String code) {
            // Updates an existing institution or creates a new one, so each run overwrites code,
            // opiId, name and token. For example, "testuni" gets opiId "testuni-OPI".
            Institution ti = institutions.findOneByCode(code);
            if(ti==null)
            {
                ti = new Institution();
            }
            ti.setCode(code);
            ti.setOpiId(code + "-OPI");
            ti.setName("Institution " + code);

            ti.setBasicOrgUnit(true);

            // The stored token is the encoded form of the code followed by "token", for example
            // "testunitoken".
            ti.resetToken(encoder.encode(code+"token"));

            institutions.save(ti);
        }


        private String depositTestThesis(Institution institution) throws IOException {
            // Deposits the zip from the classpath under THESIS_ID on behalf of USER_ID.
            service.depositThesis(
                    institution,
                    THESIS_ID,
                getClass().getResourceAsStream("/itdata/test-thesis.zip"),
                    null,
                    new UserContext(USER_ID, null));


            // Finds the thesis by institution id and external id, then its active content file
            // named content.txt, and returns that file's id.
            return contents.getActiveContentFile(
                    theses.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(institution.getId(), THESIS_ID).getId(), CONTENT_FILE).getFileId();

        }
    }



}
