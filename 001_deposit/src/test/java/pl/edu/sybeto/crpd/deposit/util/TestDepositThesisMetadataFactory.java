/*
 * Builds the deposit-request fixture used by the converter test. It has a fixed title, a defence
 * date and one author, two reviewers and one supervisor, each made by createPerson.
 */
package pl.edu.sybeto.crpd.deposit.util;

import com.google.common.collect.Lists;

import org.joda.time.LocalDate;

import pl.edu.sybeto.crpd.deposit.DepositRequestThesisMetadata;
import pl.edu.sybeto.crpd.deposit.PersonType;

public final class TestDepositThesisMetadataFactory {
	
	/**
	 * Throwing here also stops reflective instantiation, not just ordinary construction.
	 */
	private TestDepositThesisMetadataFactory() {
		throw new IllegalStateException("may not be instantiated");
	}
	
	public static DepositRequestThesisMetadata createTestThesisMetadata() {
		
		DepositRequestThesisMetadata thesisMetadata = new DepositRequestThesisMetadata();
		
		thesisMetadata.setDefenceDate(new LocalDate("2014-02-28"));
		// The people are added to the lists returned by the getters, so the fixture depends on
		// those getters returning the object's own lists.
		thesisMetadata.getAuthors().addAll(Lists.newArrayList(createPerson("Adam", "Nowak")));
		// The order of the two reviewers matters because the converter test compares the lists
		// position by position.
		thesisMetadata.getReviewers().addAll(Lists.newArrayList(createPerson("Jan", "Nowakowski"), createPerson("Jan", "Kowalski")));
		thesisMetadata.getSupervisors().addAll(Lists.newArrayList(createPerson("Antoni", "Kukułka")));
		thesisMetadata.setTitle("Johnny got his duck");
		
		
		return thesisMetadata;
		
	}
	
	private static PersonType createPerson(String firstName, String lastName) {
		
		PersonType person = new PersonType();
		
		person.setFirstName(firstName);
		person.setLastName(lastName);
		
		return person;
		
	}

}
