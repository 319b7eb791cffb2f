/*
 * Builds a committed persistence ThesisMetadata with external id "404". Its title and people match
 * the deposit fixture, but no defence date is set. Its basic org unit comes from
 * TestInstitutionFactory.
 */
package pl.edu.sybeto.crpd.deposit.util;

import com.google.common.collect.Lists;

import pl.edu.sybeto.crpd.persistence.model.CommitState;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.Person;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;

public final class TestThesisMetadataFactory {
	
	private TestThesisMetadataFactory() {
		throw new IllegalStateException("may not be instantiated");
	}
	
	public static ThesisMetadata createTestThesisMetadata() {
		
		ThesisMetadata thesisMetadata = new ThesisMetadata();
		
		thesisMetadata.setExternalId("404");
		thesisMetadata.setCommitState(CommitState.COMMITTED);
		// The author is added through addAuthor, while reviewers and supervisors replace their
		// lists through setters.
		thesisMetadata.getCore().addAuthor(new Person("Adam", "Nowak"));
		thesisMetadata.getCore().setReviewers(Lists.newArrayList(new Person("Jan", "Nowakowski"), new Person("Jan", "Kowalski")));
		thesisMetadata.getCore().setSupervisors(Lists.newArrayList(new Person("Antoni", "Kukułka")));
		thesisMetadata.getCore().setTitle("Johnny got his duck");
		
		// This institution gets no id or parent, unlike the one prepared in
		// ThesisMetadataConverterTest.setUp.
		Institution institution = TestInstitutionFactory.createInstitution("icm", true, "100");
		
		thesisMetadata.getCore().setBasicOrgUnit(institution);
		
		return thesisMetadata;
		
	}

}
