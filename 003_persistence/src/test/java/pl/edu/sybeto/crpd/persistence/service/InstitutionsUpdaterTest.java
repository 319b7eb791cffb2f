/*
 * Checks InstitutionsUpdater with the real persistence configuration, its properties file and a
 * placeholder configurer so that its settings resolve. One test runs the update twice and compares
 * descriptions of every stored institution, to show that the second run changes nothing. The other
 * looks up stored institutions by OPI id and by code to check which org units are kept, how they
 * are flagged and which parent they point to.
 */
package pl.edu.sybeto.crpd.persistence.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import pl.edu.sybeto.crpd.persistence.PersistenceConfiguration;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;

/**
 * InstitutionsUpdater with the CXF client of PersistenceConfiguration against the OPI
 * stand-in (started by OpiStandInListener) and its org-unit tree, then the rules it applies.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration
public class InstitutionsUpdaterTest {

    @Configuration
    @PropertySource("classpath:crpd.persistence.properties")
    @Import(PersistenceConfiguration.class)
    static class Settings {
        /**
         * Static, so it is created before the other beans and can resolve their ${...}
         * placeholders.
         */
        @Bean
        public static PropertySourcesPlaceholderConfigurer propertyPlaceholderConfigurer() {
            return new PropertySourcesPlaceholderConfigurer();
        }
    }

    @Autowired
    private InstitutionsUpdater updater;

    @Autowired
    private InstitutionRepository institutions;

    @Test
    public void updateStoresTheUniversitiesAndTheirBasicUnitsOnceOnly() {
        updater.updateInstitutions();
        // Each description includes the id, so equal lists mean the second run neither replaced
        // nor added any document.
        List<String> first = describeAll();
        updater.updateInstitutions();
        assertEquals(first, describeAll());
        // The org-unit tree yields exactly seven stored institutions.
        assertEquals(7, first.size());
    }

    @Test
    public void basicUnitsGetPrefixedCodesUnderTheirUniversity() {
        updater.updateInstitutions();
        Institution university = institutions.findOneByOpiId("10000");
        assertTrue(university.isUniversity() && !university.isBasicOrgUnit());
        // 10011 sits below a faculty that is no basic unit; that faculty is not stored
        Institution nested = institutions.findOneByCode("UP/IPS");
        assertTrue(nested.isBasicOrgUnit());
        // The parent link goes straight to the university and skips the faculty between them.
        assertEquals(university.getId(), nested.getParentInstitution().getInstitutionId());
        assertNull(institutions.findOneByOpiId("10012"));
        // a university without basic units is one itself; a top-level unit of no university kind is left out
        assertTrue(institutions.findOneByCode("AT").isBasicOrgUnit());
        assertNull(institutions.findOneByOpiId("10030"));
    }

    private List<String> describeAll() {
        List<String> described = new ArrayList<>();
        for (Institution institution : institutions.findAll()) {
            // Relies on Institution.toString for the fields being compared, with the id written in
            // front.
            described.add(institution.getId() + " " + institution);
        }
        return described;
    }
}
