package pl.edu.sybeto.crpd.webapp.util;

import com.google.common.collect.Lists;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.context.i18n.LocaleContextHolder;

import pl.edu.sybeto.crpd.persistence.model.Institution;

public final class InstitutionUtils {

    private InstitutionUtils () {
        throw new IllegalStateException("may not be instantiated");
    }


    /**
     * Sort a collection of {@code Institution}s by name using the collation rules of the current locale.
     * @param institutions Unsorted collection of {@code Institution}s
     * @return A list of {@code Institution}s sorted by name according to the
     * current locale's collation order.
     */
    public static List<Institution> sortByName(Collection<Institution> institutions) {
        // Copy the input to a List
        List<Institution> sortInstitutions = Lists.newArrayList(institutions);

        // Create the collator once and reuse it for every comparison
        final Collator c = Collator.getInstance(LocaleContextHolder.getLocale());
        // Collections.sort is stable, so institutions whose names collate as equal keep their
        // input order.
        Collections.sort(sortInstitutions, new Comparator<Institution>() {
            @Override
            public int compare(Institution inst1, Institution inst2) {
                // Locale collation rather than String.compareTo, so accented letters sort with
                // their base letters.
                return c.compare(inst1.getName(), inst2.getName());
            }
        });
        // A new list is returned; the caller's collection is never reordered.
        return sortInstitutions;
    }
}
