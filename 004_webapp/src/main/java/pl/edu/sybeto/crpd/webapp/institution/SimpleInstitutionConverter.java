/*
 * Copies the id and name of `Institution` entities into `SimpleInstitution` objects, one at a time
 * or for a whole list. It is a static utility class that cannot be instantiated.
 */
package pl.edu.sybeto.crpd.webapp.institution;

import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.util.CollectionUtils;

import pl.edu.sybeto.crpd.persistence.model.Institution;

public final class SimpleInstitutionConverter {
    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private SimpleInstitutionConverter() {
        throw new IllegalStateException("not to instantiate");
    }

    public static SimpleInstitution convertInstitution(Institution institution) {
        SimpleInstitution simpleInstitution = new SimpleInstitution();
        simpleInstitution.setId(institution.getId());
        simpleInstitution.setName(institution.getName());
        return simpleInstitution;
    }

    public static List<SimpleInstitution> convertInstitutions(List<Institution> institutions) {
        List<SimpleInstitution> simpleInstitutions = Lists.newArrayList();
        // Null or empty input yields a new empty list rather than null.
        if (CollectionUtils.isEmpty(institutions)) {
            return simpleInstitutions;
        }
        // Output order matches input order, one `SimpleInstitution` per entry.
        for (Institution i : institutions) {
            simpleInstitutions.add(convertInstitution(i));
        }
        return simpleInstitutions;
    }
}
