/*
 * Repository for InstitutionalServer documents, queried by the owning institution's ID. It returns
 * a single server for one ID, all servers for a collection of IDs, or deletes the servers with one
 * ID and returns the count removed.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

import pl.edu.sybeto.crpd.persistence.model.InstitutionalServer;

public interface InstitutionalServerRepository extends MongoRepository<InstitutionalServer, String> {

    InstitutionalServer findOneByInstitutionId(String institutionId);
    
    List<InstitutionalServer> findByInstitutionIdIn(Collection<String> institutionIds);

    Long deleteByInstitutionId(String institutionId);

}
