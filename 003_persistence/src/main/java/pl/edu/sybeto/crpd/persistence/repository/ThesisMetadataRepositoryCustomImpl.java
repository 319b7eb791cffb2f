/*
 * Adds to the thesis metadata repository the operations that need more than a derived query:
 * saving with a commit state, predicate search, a lookup that throws when the metadata is missing,
 * and a lookup through a temporary link. Each save sets the commit state on the given object
 * before delegating to the repository, so the stored document carries that state.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import com.mysema.query.types.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;
import pl.edu.sybeto.crpd.persistence.dto.ThesisSearchCriteria;
import pl.edu.sybeto.crpd.persistence.model.CommitState;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.model.ThesisTempLink;
import pl.edu.sybeto.crpd.persistence.service.ThesisSearchPredicateBuilder;

@Service("thesisMetadataRepositoryCustom")
class ThesisMetadataRepositoryCustomImpl implements ThesisMetadataRepositoryCustom {

	@Autowired
	private ThesisMetadataRepository thesisMetadataRepository;

	@Autowired
	private ThesisTempLinkRepository thesisTempLinkRepository;

	public void saveAsPending(ThesisMetadata thesisMetadata) {
		thesisMetadata.setCommitState(CommitState.PENDING);
		thesisMetadataRepository.save(thesisMetadata);
	}

	public void commit(ThesisMetadata thesisMetadata) {
		thesisMetadata.setCommitState(CommitState.COMMITTED);
		thesisMetadataRepository.save(thesisMetadata);
	}

	@Override
	public Page<ThesisMetadata> findAll(ThesisSearchCriteria thesisSearchCriteria, Pageable pageable) {
		Predicate predicate = ThesisSearchPredicateBuilder.buildThesisSearchPredicate(thesisSearchCriteria);
		return thesisMetadataRepository.findAll(predicate, pageable);
	}

	@Override
	public ThesisMetadata getOne(String id) throws ObjectNotFoundException {
		ThesisMetadata thesisMetadata = thesisMetadataRepository.findOne(id);
		if (thesisMetadata == null) {
			throw new ObjectNotFoundException(ThesisMetadata.class, id);
		}
		return thesisMetadata;
	}
	
	public ThesisMetadata getOneFromThesisTempLink(String thesisTempLinkToken, String thesisMetadataId){
		//get tempLink
		ThesisTempLink thesisTempLink = thesisTempLinkRepository.getOneByToken(thesisTempLinkToken);
		//check if tempLink has given thesis metadata id
		for(String id : thesisTempLink.getThesisMetadataIds()){
			// getOneByToken has already thrown ThesisTempLinkNotFoundException for an unknown
			// token, so only id membership is checked here, and the metadata is returned only when
			// its id is listed in the link.
			if(id.equals(thesisMetadataId)){
				return thesisMetadataRepository.getOne(id);
			}
		}
		// Reached when the link exists but does not list the id, including when its id list is
		// empty.
		throw new ObjectNotFoundException("no thesis metadata with id = "+thesisMetadataId+" in thesis temp link with token = "+thesisTempLinkToken);
	}
}
