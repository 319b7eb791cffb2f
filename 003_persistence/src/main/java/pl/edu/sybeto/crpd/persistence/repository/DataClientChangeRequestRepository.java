/*
 * Spring Data MongoDB repository that offers only the standard CRUD methods for
 * DataClientChangeRequest documents with String IDs.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import org.springframework.data.mongodb.repository.MongoRepository;

import pl.edu.sybeto.crpd.persistence.model.DataClientChangeRequest;

public interface DataClientChangeRequestRepository extends MongoRepository<DataClientChangeRequest, String> {

}
