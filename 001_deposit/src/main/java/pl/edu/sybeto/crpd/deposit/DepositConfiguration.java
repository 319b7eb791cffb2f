/*
 * Spring configuration that scans the service and harvest packages for beans and defines two JAXB
 * marshallers. Both marshallers validate against the same deposit XSD on the classpath.
 */
package pl.edu.sybeto.crpd.deposit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.core.io.ClassPathResource;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Controller;

import pl.edu.sybeto.crpd.deposit.harvest.InstitutionalServerManager;
import pl.edu.sybeto.crpd.deposit.service.DepositService;

/**
 * Classes annotated as controllers are left out of this scan, even when they sit under the scanned
 * packages.
 */
@Configuration
@ComponentScan(basePackageClasses = {DepositService.class, InstitutionalServerManager.class},
excludeFilters = @ComponentScan.Filter(type = FilterType.ANNOTATION, value = Controller.class))
public class DepositConfiguration {

    // Each marshaller is bound to one root class, so there are two Jaxb2Marshaller beans. A lookup
    // by type alone would find both of them.
    @Bean
    public Jaxb2Marshaller thesisMetadataMarshaller() {
        Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
        marshaller.setClassesToBeBound(DepositRequestThesisMetadata.class);
        marshaller.setSchema(new ClassPathResource("xsd/crpdDeposit.xsd"));
        return marshaller;
    }

    @Bean
    public Jaxb2Marshaller depositResponseMarshaller() {
        Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
        marshaller.setClassesToBeBound(DepositResponse.class);
        marshaller.setSchema(new ClassPathResource("xsd/crpdDeposit.xsd"));
        return marshaller;
    }
}
