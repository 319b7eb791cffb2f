/*
 * Turns free-form text of thesis metadata ids into a set of trimmed, non-blank ids. Every
 * configured separator is first replaced by the first one, and then the text is split on it. With
 * the default separators, the text "a;b, c;a" yields the set {a, b, c}: blanks around ids are
 * trimmed and repeated ids collapse into one entry.
 */
package pl.edu.sybeto.crpd.webapp.thesis.templink;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("thesisTempLinkIdsParser")
public class ThesisTempLinkIdsParser {

    private String[] separators = new String[]{"\n", ";", ","};

    public Set<String> parseThesisMetadataIds(String ids) {
        Set<String> thesisMetadataIds = Sets.newHashSet();
        // Null or empty text yields an empty set, not an error.
        if (StringUtils.isEmpty(ids)) {
            return thesisMetadataIds;
        }

        String mainSeparator = separators[0];
        ids = replaceAllSeparatorsWithOneSeparator(ids, mainSeparator);
        String[] extractedIds = ids.split(mainSeparator);
        for (String id : extractedIds) {
            id = StringUtils.trim(id);
            if (!StringUtils.isBlank(id)) {
                thesisMetadataIds.add(StringUtils.trim(id));
            }
        }
        return thesisMetadataIds;
    }


    // the configured separators are given as a single space-separated property
    @Value("#{'${thesisTempLinkGeneration.thesisMetadataIds.separators}'.split(' ')}")
    public void setSeparators(String[] separators) {
        // Replaces the defaults entirely, so the first configured entry becomes the separator that
        // all the others are mapped to.
        this.separators = separators;
    }

    private String replaceAllSeparatorsWithOneSeparator(String ids, String mainSeparator) {
        String[] replacements = new String[separators.length];
        Arrays.fill(replacements, mainSeparator);
        return StringUtils.replaceEach(ids, separators, replacements);
    }
}
