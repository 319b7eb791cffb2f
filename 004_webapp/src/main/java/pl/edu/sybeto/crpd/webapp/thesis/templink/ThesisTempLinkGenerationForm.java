package pl.edu.sybeto.crpd.webapp.thesis.templink;

import org.hibernate.validator.constraints.NotBlank;

public class ThesisTempLinkGenerationForm {

    private String thesisMetadataIds;

    /**
     * Blank input is rejected here; input made only of separators passes and parses to no ids,
     * which ThesisTempLinkService rejects.
     */
    @NotBlank
    public String getThesisMetadataIds() {
        return thesisMetadataIds;
    }

    public void setThesisMetadataIds(String thesisMetadataIds) {
        this.thesisMetadataIds = thesisMetadataIds;
    }
}
