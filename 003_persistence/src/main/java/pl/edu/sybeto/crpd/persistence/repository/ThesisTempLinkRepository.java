/*
 * Stores temporary links and finds one by token, returning null when none matches; the custom
 * interface adds a throwing lookup and bulk deletion.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import org.springframework.data.mongodb.repository.MongoRepository;

import pl.edu.sybeto.crpd.persistence.model.ThesisTempLink;

public interface ThesisTempLinkRepository extends MongoRepository<ThesisTempLink, String>,
        ThesisTempLinkRepositoryCustom {
    public ThesisTempLink findOneByToken(String token);
}
