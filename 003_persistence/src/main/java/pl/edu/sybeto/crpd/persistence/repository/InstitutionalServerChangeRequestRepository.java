/*
 * Spring Data MongoDB repository that offers only the standard CRUD methods for
 * InstitutionalServerChangeRequest documents with String IDs.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import org.springframework.data.mongodb.repository.MongoRepository;

import pl.edu.sybeto.crpd.persistence.model.InstitutionalServerChangeRequest;

public interface InstitutionalServerChangeRequestRepository extends MongoRepository<InstitutionalServerChangeRequest, String> {

}
