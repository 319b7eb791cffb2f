package pl.edu.sybeto.crpd.persistence.repository;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.Query;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;

/**
 * Adds the custom methods and Querydsl predicates used by findAll(criteria, pageable).
 * findCommitted returns null for metadata that is still PENDING.
 */
public interface ThesisMetadataRepository extends MongoRepository<ThesisMetadata, String>, ThesisMetadataRepositoryCustom,
		QueryDslPredicateExecutor<ThesisMetadata> {

	/**
	 * find thesis metadata by external id within institution
	 */
	public ThesisMetadata findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(String institutionId, String externalId);

	/**
	 * find committed thesis metadata by given metadata id
	 */
	@Query("{ 'commitState' : 'COMMITTED', '_id' : ?0 }")
	public ThesisMetadata findCommitted(String id);

}
