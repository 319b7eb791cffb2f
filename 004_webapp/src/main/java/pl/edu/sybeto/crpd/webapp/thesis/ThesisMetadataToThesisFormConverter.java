/*
 * Builds a new ThesisForm from a thesis's core metadata, doing the reverse of the copy in
 * ThesisFormToThesisMetadataConverter. Institutions are not taken from the core directly; they are
 * reloaded from InstitutionRepository by their ids.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadataCore;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;

@Service("thesisMetadataToThesisFormConverter")
public class ThesisMetadataToThesisFormConverter {

    private InstitutionRepository institutionRepository;

    public ThesisForm convert(ThesisMetadata thesisMetadata) {
        ThesisForm thesisForm = new ThesisForm();
        ThesisMetadataCore core = thesisMetadata.getCore();
        thesisForm.setTitle(core.getTitle());
        thesisForm.setAuthors(core.getAuthors());
        thesisForm.setSupervisors(core.getSupervisors());
        thesisForm.setReviewers(core.getReviewers());
        thesisForm.setDefenceDate(core.getDefenceDate());
        // Both institutions are loaded only when the core has a basicOrgUnit. Otherwise the form's
        // university and basicOrgUnit stay null, and the form's NotNull constraints reject them on
        // validation until the user chooses them.
        if (core.getBasicOrgUnit() != null) {
            thesisForm.setBasicOrgUnit(institutionRepository.findOne(core.getBasicOrgUnit().getInstitutionId()));
            thesisForm.setUniversity(institutionRepository.findOne(core.getUniversity().getInstitutionId()));
        }
        return thesisForm;
    }

    @Autowired
    public void setInstitutionRepository(InstitutionRepository institutionRepository) {
        this.institutionRepository = institutionRepository;
    }
}
