/*
 * Builds an unsaved ThesisDepositRequest from thesis metadata, a content file list and a user
 * context. It copies the external id, metadata core and metadata id from the metadata, the ip and
 * username from the context, and sets the content file list as given.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import java.util.List;

import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.ThesisDepositRequest;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;

@Service("thesisDepositRequestFactory")
class ThesisDepositRequestFactory {

    ThesisDepositRequest createThesisDepositRequest(ThesisMetadata thesisMetadata,
            List<ContentFile> thesisContentFiles, UserContext userCtx) {
        ThesisDepositRequest thesisDepositRequest = new ThesisDepositRequest();
        thesisDepositRequest.setThesisExternalId(thesisMetadata.getExternalId());
        thesisDepositRequest.setRequesterIp(userCtx.getIp());
        thesisDepositRequest.setUsername(userCtx.getUsername());
        thesisDepositRequest.setThesisMetadataCore(thesisMetadata.getCore());
        thesisDepositRequest.setThesisMetadataId(thesisMetadata.getId());
        thesisDepositRequest.setContentFiles(thesisContentFiles);
        return thesisDepositRequest;
    }
}
