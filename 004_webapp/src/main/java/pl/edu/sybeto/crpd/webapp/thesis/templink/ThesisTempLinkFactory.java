/*
 * Builds a ThesisTempLink whose token is a random UUID string and which holds a list copy of the
 * given metadata ids. The link is not saved here; ThesisTempLinkService saves it.
 */
package pl.edu.sybeto.crpd.webapp.thesis.templink;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.ThesisTempLink;

@Service("thesisTempLinkFactory")
public class ThesisTempLinkFactory {

    public ThesisTempLink createThesisTempLink(Set<String> thesisMetadataIds) {
        ThesisTempLink thesisTempLink = new ThesisTempLink(generateTempLinkToken());
        thesisTempLink.setThesisMetadataIds(new ArrayList<>(thesisMetadataIds));
        return thesisTempLink;
    }

    private String generateTempLinkToken() {
        return UUID.randomUUID().toString();
    }
}
