package pl.edu.sybeto.crpd.webapp;

import javax.servlet.ServletContext;

import org.springframework.security.web.context.AbstractSecurityWebApplicationInitializer;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.multipart.support.MultipartFilter;

/**
 * Security filter registration and configuration.
 */
public class SecurityInitializer extends AbstractSecurityWebApplicationInitializer {

    /**
     * Both filters run ahead of the security chain. UTF-8 is set before multipart bodies are parsed,
     * and those are parsed before the chain so the CSRF filter can read the token sent in
     * multipart forms.
     */
    @Override
    protected void beforeSpringSecurityFilterChain(ServletContext servletContext) {
        // servlet multipart handling
        MultipartFilter multipartFilter = new MultipartFilter();
        // A multipart resolver bean with this exact name must exist in the root context.
        multipartFilter.setMultipartResolverBeanName("multipartResolver");

        CharacterEncodingFilter charsetFilter = new CharacterEncodingFilter();
        charsetFilter.setEncoding("UTF-8");
        // Force also applies UTF-8 to the response.
        charsetFilter.setForceEncoding(true);

        insertFilters(servletContext, charsetFilter, multipartFilter);
    }
}
