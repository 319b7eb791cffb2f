/*
 * Starts the Spring MVC servlet with a root context built from the persistence, deposit, expose,
 * general and security configurations, and a child servlet context built from WebappConfiguration,
 * with the dispatcher mapped to "/".
 */
package pl.edu.sybeto.crpd.webapp;

import org.springframework.web.servlet.support.AbstractAnnotationConfigDispatcherServletInitializer;

import pl.edu.sybeto.crpd.deposit.DepositConfiguration;
import pl.edu.sybeto.crpd.expose.service.ExposeConfiguration;
import pl.edu.sybeto.crpd.persistence.PersistenceConfiguration;

public class DispatcherServletInitializer extends AbstractAnnotationConfigDispatcherServletInitializer {
    @Override
    protected Class<?>[] getRootConfigClasses() {
        // Beans in the root context are visible to the servlet context but not the other way
        // round, so services and security live here.
        return new Class<?>[] {
                PersistenceConfiguration.class,
                DepositConfiguration.class,
                ExposeConfiguration.class,
                GeneralConfiguration.class,
                SecurityConfiguration.class
        };
    }

    @Override
    protected Class<?>[] getServletConfigClasses() {
        return new Class<?>[] {
                WebappConfiguration.class
        };
    }

    @Override
    protected String[] getServletMappings() {
        return new String[] { "/" };
    }
}
