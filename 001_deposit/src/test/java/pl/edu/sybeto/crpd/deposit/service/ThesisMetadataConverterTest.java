/*
 * Checks that ThesisMetadataConverter.convert maps a deposit request into a persistence
 * ThesisMetadata. The request comes from TestDepositThesisMetadataFactory and the institution from
 * TestInstitutionFactory. setUp then gives the institution an id and a parent. The single test
 * compares title, defence date, the three person lists, the two institution links and the external
 * id.
 */
package pl.edu.sybeto.crpd.deposit.service;

import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import pl.edu.sybeto.crpd.deposit.DepositRequestThesisMetadata;
import pl.edu.sybeto.crpd.deposit.PersonType;
import pl.edu.sybeto.crpd.deposit.util.TestDepositThesisMetadataFactory;
import pl.edu.sybeto.crpd.deposit.util.TestInstitutionFactory;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.Person;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;

public class ThesisMetadataConverterTest {
	
	private ThesisMetadataConverter thesisMetadataConverter = new ThesisMetadataConverter();
	
	private DepositRequestThesisMetadata depositThesisMetadata = TestDepositThesisMetadataFactory.createTestThesisMetadata();
	
	private Institution institution = TestInstitutionFactory.createInstitution("AAAA", true, "1234");
	
	@Before
	public void setUp() throws Exception {
		
		// JUnit 4 builds a fresh test instance per test method, so these ids and the parent are
		// set on a new institution each time. The parent is needed because the test reads its
		// institution id as the expected university.
		institution.setId("121212212");
		
		Institution parentInstitution = new Institution();
		
		parentInstitution.setId("22323232323232");
		
		institution.setParentInstitution(parentInstitution);
		
		
	}
	
	@Test
	public void convert() {
		
		String externalId = "1234";
		
		ThesisMetadata thesisMetadata = thesisMetadataConverter.convert(depositThesisMetadata, institution, externalId);
		
		Assert.assertEquals(depositThesisMetadata.getTitle(), thesisMetadata.getCore().getTitle());
		Assert.assertEquals(depositThesisMetadata.getDefenceDate(), thesisMetadata.getCore().getDefenceDate());
		
		assertEquals(depositThesisMetadata.getAuthors(), thesisMetadata.getCore().getAuthors());
		assertEquals(depositThesisMetadata.getReviewers(), thesisMetadata.getCore().getReviewers());
		assertEquals(depositThesisMetadata.getSupervisors(), thesisMetadata.getCore().getSupervisors());
		
		Assert.assertEquals(institution.getId(), thesisMetadata.getCore().getBasicOrgUnit().getInstitutionId());
		Assert.assertEquals(institution.getParentInstitution().getInstitutionId(), thesisMetadata.getCore().getUniversity().getInstitutionId());
		Assert.assertEquals(externalId, thesisMetadata.getExternalId());
	}
	
	/**
	 * Person exposes getFirstNames while PersonType has getFirstName, so the single first name is
	 * compared with that value directly.
	 */
	private void assertEquals(PersonType personType, Person person) {
		
		Assert.assertEquals(personType.getFirstName(), person.getFirstNames());
		Assert.assertEquals(personType.getLastName(), person.getLastName());
		
	}
	
	private void assertEquals(List<PersonType> personTypes, List<Person> persons) {
		
		// Sizes are checked first so the loop below never indexes past the end of persons. Two
		// empty lists pass.
		Assert.assertEquals(personTypes.size(), persons.size());
		
		// Elements are paired by position, so the converter must keep each list's order. For
		// example, Nowakowski must stay before Kowalski among the reviewers.
		for (int i=0; i<personTypes.size(); i++) {
			assertEquals(personTypes.get(i), persons.get(i));
		}
		
	}
}
