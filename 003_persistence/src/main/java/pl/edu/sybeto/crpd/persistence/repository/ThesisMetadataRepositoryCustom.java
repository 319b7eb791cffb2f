package pl.edu.sybeto.crpd.persistence.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;
import pl.edu.sybeto.crpd.persistence.dto.ThesisSearchCriteria;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;

/**
 * getOne throws ObjectNotFoundException where findOne returns null. Metadata is saved as PENDING
 * before its content files change and marked COMMITTED afterwards.
 */
public interface ThesisMetadataRepositoryCustom {

    /**
     * save thesis metadata and set its state as {@link pl.edu.sybeto.crpd.persistence.model.CommitState#PENDING}
     */
    public void saveAsPending(ThesisMetadata thesisMetadata);

    /**
     * save thesis metadata and set its state as {@link pl.edu.sybeto.crpd.persistence.model.CommitState#COMMITTED}
     */
    public void commit(ThesisMetadata thesisMetadata);

    /**
     * find thesis by search criteria
     */
    public Page<ThesisMetadata> findAll(ThesisSearchCriteria thesisSearchCriteria, Pageable pageable);

    /**
     * find thesis by id
     */
    public ThesisMetadata getOne(String id) throws ObjectNotFoundException;

    /**
     * Get metadata via temporary link. The temporary link gives access only to the current state of the given thesis
     * metadata.
     */
    public ThesisMetadata getOneFromThesisTempLink(String thesisTempLinkToken, String thesisMetadataId)
            throws ObjectNotFoundException;
}
