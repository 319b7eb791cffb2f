/*
 * Builds the Spring test context for the deposit module by importing the persistence and deposit
 * configurations and loading their property files, so that ${...} placeholders in those
 * configurations resolve from the loaded properties.
 */
package pl.edu.sybeto.crpd.deposit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

import pl.edu.sybeto.crpd.persistence.PersistenceConfiguration;

@Configuration
@PropertySource(ignoreResourceNotFound = true, value = { "classpath:crpd.deposit.properties",
		"classpath:crpd.persistence.properties", "file:///${user.home}/.icm/crpd-test.local.properties" })
@Import({ PersistenceConfiguration.class, DepositConfiguration.class })
public class DepositTestConfiguration {
	
	// Declared static so Spring can create the configurer before it processes the other
	// configuration classes.
	@Bean
	public static PropertySourcesPlaceholderConfigurer propertyPlaceholderConfigurer() {
	    return new PropertySourcesPlaceholderConfigurer();
	}
}
