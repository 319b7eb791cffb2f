/*
 * Spring Data MongoDB repository for DataClient documents. findOneByIps is a derived query that
 * returns the client whose ips field matches the given value.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import org.springframework.data.mongodb.repository.MongoRepository;

import pl.edu.sybeto.crpd.persistence.model.DataClient;

public interface DataClientRepository extends MongoRepository<DataClient, String> {

    DataClient findOneByIps(String ip);
    
}
