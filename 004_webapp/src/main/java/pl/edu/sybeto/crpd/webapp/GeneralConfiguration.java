package pl.edu.sybeto.crpd.webapp;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * Root context: settings, the webapp's services (controllers live in the servlet context), the
 * scheduled and asynchronous jobs, messages and the multipart resolver that MultipartFilter uses.
 * Later settings files take precedence over earlier ones; missing ones are skipped.
 */
@Configuration
@PropertySource(ignoreResourceNotFound = true, value = { "classpath:crpd.persistence.properties",
        "classpath:crpd.deposit.properties", "classpath:crpd.webapp.properties",
        "file:///${user.home}/.icm/crpd.local.properties" })
@ComponentScan(basePackages = { "pl.edu.sybeto.crpd.webapp.user", "pl.edu.sybeto.crpd.webapp.thesis",
        "pl.edu.sybeto.crpd.webapp.institution", "pl.edu.sybeto.crpd.webapp.console" },
        excludeFilters = @ComponentScan.Filter(type = FilterType.ANNOTATION, value = { Controller.class, ControllerAdvice.class }))
@EnableScheduling
@EnableAsync
public class GeneralConfiguration {

    // The initializer (500 * 1024 * 1024 = 524,288,000 bytes) is overwritten by injection. The
    // placeholder has no default, so startup fails if maxUploadSize cannot be resolved.
    @Value("${maxUploadSize}")
    private long maxUploadSize = 500 * 1024 * 1024;

    @Bean
    public static PropertySourcesPlaceholderConfigurer propertyPlaceholderConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }

    @Bean
    public MessageSource messageSource() {
        ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
        messageSource.setBasenames("classpath:messages", "classpath:loginMessages");
        messageSource.setDefaultEncoding("UTF-8");
        messageSource.setFallbackToSystemLocale(false);
        return messageSource;
    }

    // Only the test and prod profiles get this resolver, so under other profiles multipart
    // requests are not parsed by it.
    @Profile({"test", "prod"})
    @Bean
    public MultipartResolver multipartResolver() {
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();
        multipartResolver.setMaxUploadSize(maxUploadSize);
        // Parsed when first read: the thesis editor's save sends its CSRF token as a header, so an
        // upload over the limit fails in the handler, where DefaultExceptionHandler answers it.
        multipartResolver.setResolveLazily(true);
        return multipartResolver;
    }
}
