/*
 * Repository for Institution documents. It combines standard MongoDB CRUD, Querydsl predicate
 * queries and the hand-written methods of InstitutionRepositoryCustom. It adds two derived
 * single-result lookups, one by code and one by opiId.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

import pl.edu.sybeto.crpd.persistence.model.Institution;

public interface InstitutionRepository extends MongoRepository<Institution, String>, InstitutionRepositoryCustom,
        QueryDslPredicateExecutor<Institution> {
    Institution findOneByCode(String code);
    
    Institution findOneByOpiId(String opiId);
}
