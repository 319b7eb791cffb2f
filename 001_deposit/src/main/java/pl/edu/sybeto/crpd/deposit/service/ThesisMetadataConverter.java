/*
 * Builds a backend ThesisMetadata from the unmarshalled deposit request. The external id, title,
 * optional defence date and the author, reviewer and supervisor lists are copied into the core
 * section, and the given institution becomes the basic org unit. Each person list is rebuilt
 * element by element as a new list of Person objects.
 */
package pl.edu.sybeto.crpd.deposit.service;

import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.deposit.DepositRequestThesisMetadata;
import pl.edu.sybeto.crpd.deposit.PersonType;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.Person;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;

/**
 * Converts a {@link DepositRequestThesisMetadata} model object to the backend format.
 *
 */
@Service("thesisMetadataConverter")
class ThesisMetadataConverter {
    
    ThesisMetadata convert(DepositRequestThesisMetadata reqMetadata, Institution basicOrgUnit, String externalId) {

        ThesisMetadata thesisMetadata = new ThesisMetadata();

        thesisMetadata.setExternalId(externalId);
        thesisMetadata.getCore().setTitle(reqMetadata.getTitle());
        // The defence date is optional, so when it is absent the core defence date is not set.
        if (reqMetadata.getDefenceDate() != null) {
            thesisMetadata.getCore().setDefenceDate(new LocalDate(reqMetadata.getDefenceDate()));
        }
        thesisMetadata.getCore().setAuthors(convertPersonList(reqMetadata.getAuthors()));
        thesisMetadata.getCore().setReviewers(convertPersonList(reqMetadata.getReviewers()));
        thesisMetadata.getCore().setSupervisors(convertPersonList(reqMetadata.getSupervisors()));
        thesisMetadata.getCore().setBasicOrgUnit(basicOrgUnit);

        return thesisMetadata;
    }

    private List<Person> convertPersonList(List<PersonType> persons) {
        List<Person> convertedPersons = Lists.newArrayList();
        // An empty list gives an empty result, while a null list makes the for-each loop throw
        // NullPointerException.
        for (PersonType person : persons) {
            convertedPersons.add(convertPerson(person));
        }
        return convertedPersons;
    }

    private Person convertPerson(PersonType person) {
        // Only the first and last names are carried over to the backend Person.
        return new Person(person.getFirstName(), person.getLastName());
    }
    
}
