/*
 * Spring Data derives each query from its method name: deposit requests of one thesis metadata,
 * newest first; requests created in a date range; and requests of one thesis created before a
 * date. The last two are limited by the given Pageable.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.repository.MongoRepository;

import pl.edu.sybeto.crpd.persistence.model.ThesisDepositRequest;

public interface ThesisDepositRequestRepository extends MongoRepository<ThesisDepositRequest, String> {

    List<ThesisDepositRequest> findAllByThesisMetadataIdOrderByCreationDateDesc(String thesisMetadataId);

    List<ThesisDepositRequest> findByCreationDateBetween(Date createdAfter, Date createdBefore, Pageable pageable);

    List<ThesisDepositRequest> findByThesisMetadataIdAndCreationDateLessThan(String thesisMetadataId,
            Date createdBefore, Pageable pageable);
}
