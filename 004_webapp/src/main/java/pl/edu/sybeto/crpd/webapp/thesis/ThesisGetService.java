/*
 * Loads a stored thesis into a ThesisForm for editing. The metadata is looked up by id, and a
 * missing one raises ObjectNotFoundException. The edit-rights check then runs on the stored
 * metadata before anything is converted. The converter fills the metadata fields. The content file
 * list is then set from the content repository's active files for the same id, replacing the empty
 * list a new form starts with.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.ThesisContentRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;

@Service("thesisGetService")
class ThesisGetService {

    @Autowired
    private ThesisMetadataRepository thesisMetadataRepository;
    @Autowired
    private ThesisContentRepository thesisContentRepository;
    @Autowired
    private ThesisMetadataToThesisFormConverter thesisMetadataToThesisFormConverter;
    @Autowired
    private ThesisAccessDecisionVoter thesisAccessDecisionVoter;

    public ThesisForm getThesis(String thesisMetadataId) throws ObjectNotFoundException {
        ThesisMetadata thesisMetadata = thesisMetadataRepository.findOne(thesisMetadataId);
        if (thesisMetadata == null) {
            throw new ObjectNotFoundException(ThesisMetadata.class, thesisMetadataId);
        }
        thesisAccessDecisionVoter.checkThesisEditGranted(thesisMetadata);

        ThesisForm thesisForm = thesisMetadataToThesisFormConverter.convert(thesisMetadata);
        List<ContentFile> contentFiles = thesisContentRepository.getActiveContentFiles(thesisMetadataId);
        thesisForm.setContentFiles(contentFiles);
        return thesisForm;
    }
}
