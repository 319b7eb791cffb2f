/*
 * Copies the editable form values onto a thesis's core metadata, either into a new ThesisMetadata
 * or over an existing one. Title, people and defence date are always written, even when null.
 * basicOrgUnit is written only when the form has one, and the form's university is not copied at
 * all.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadataCore;

public final class ThesisFormToThesisMetadataConverter {
    public static ThesisMetadata convert(ThesisForm thesisForm) {
        ThesisMetadata thesisMetadata = new ThesisMetadata();
        overwrite(thesisMetadata, thesisForm);
        return thesisMetadata;
    }

    public static void overwrite(ThesisMetadata thesisMetadata, ThesisForm thesisForm) {
        ThesisMetadataCore core = thesisMetadata.getCore();
        core.setTitle(thesisForm.getTitle());
        core.setAuthors(thesisForm.getAuthors());
        core.setSupervisors(thesisForm.getSupervisors());
        core.setReviewers(thesisForm.getReviewers());
        core.setDefenceDate(thesisForm.getDefenceDate());
        if (thesisForm.getBasicOrgUnit() != null) {
            core.setBasicOrgUnit(thesisForm.getBasicOrgUnit());
        }
    }
}
