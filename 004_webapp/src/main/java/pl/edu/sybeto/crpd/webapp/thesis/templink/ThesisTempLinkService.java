/*
 * Turns the form's id text into a saved temporary link. The ids are parsed, each one is checked
 * against the metadata repository, and a link is built by the factory and saved only when the
 * binding result holds no errors. Errors go into the caller's BindingResult and null is returned,
 * so callers must check hasErrors before using the result.
 */
package pl.edu.sybeto.crpd.webapp.thesis.templink;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.validation.BindingResult;

import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.model.ThesisTempLink;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisTempLinkRepository;

@Service("thesisTempLinkService")
public class ThesisTempLinkService {

    @Autowired
    private ThesisTempLinkIdsParser thesisTempLinkIdsParser;

    @Autowired
    private ThesisTempLinkFactory thesisTempLinkFactory;

    @Autowired
    private ThesisTempLinkRepository thesisTempLinkRepository;

    @Autowired
    private ThesisMetadataRepository thesisMetadataRepository;

    public ThesisTempLink generateThesisTempLink(ThesisTempLinkGenerationForm thesisTempLinkGenerationForm, BindingResult result) {
        Set<String> extractedIds = thesisTempLinkIdsParser.parseThesisMetadataIds(thesisTempLinkGenerationForm.getThesisMetadataIds());
        validateThesisMetadataIds(extractedIds, result);
        // This also catches errors added earlier by @Valid binding, since the controller calls
        // this method before checking them; a blank form therefore never reaches the factory or
        // the repository.
        if (result.hasErrors()) {
            return null;
        }

        ThesisTempLink thesisTempLink = thesisTempLinkFactory.createThesisTempLink(extractedIds);

        thesisTempLinkRepository.save(thesisTempLink);

        return thesisTempLink;
    }

    /**
     * Input of separators alone gives no ids and is rejected as blank. Each missing id adds its
     * own error, with the id as the message argument, so all unknown ids are reported together.
     */
    private void validateThesisMetadataIds(Set<String> extractedIds, BindingResult result) {
        if (extractedIds.isEmpty()) {
            result.rejectValue("thesisMetadataIds", "NotBlank");
        }
        for (String id : extractedIds) {
            // Makes one repository lookup for each distinct id.
            ThesisMetadata thesisMetadata = thesisMetadataRepository.findOne(id);
            if (thesisMetadata == null) {
                result.rejectValue("thesisMetadataIds", "thesisTempLink.thesisDoesNotExists",
                        new String[]{id}, "");
            }
        }
    }
}
