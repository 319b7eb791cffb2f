/*
 * Implements the throwing token lookup on top of the derived findOneByToken, and bulk removal of
 * old temporary links through MongoTemplate.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

import pl.edu.sybeto.crpd.persistence.common.ThesisTempLinkNotFoundException;
import pl.edu.sybeto.crpd.persistence.model.ThesisTempLink;

public class ThesisTempLinkRepositoryCustomImpl implements ThesisTempLinkRepositoryCustom {

    @Autowired
    private ThesisTempLinkRepository thesisTempLinkRepository;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public ThesisTempLink getOneByToken(String token) throws ThesisTempLinkNotFoundException {
        ThesisTempLink thesisTempLink = thesisTempLinkRepository.findOneByToken(token);
        // A missing token becomes ThesisTempLinkNotFoundException, so callers never receive null.
        if (thesisTempLink == null)
            throw new ThesisTempLinkNotFoundException("No thesisTempLink with the given token: " + token);
        return thesisTempLink;
    }

    @Override
    public void deleteAllByCreationDateLessEqualTo(Date day) {
        // round up to the start of the next day, so the whole given day is covered
        day = DateUtils.ceiling(day, Calendar.DATE);
        // lte keeps the bound inclusive: a time of 14:30 on some day is rounded to 00:00 of the
        // next day, and every link created up to and including that instant is removed.
        mongoTemplate.remove(new Query(Criteria.where("creationDate").lte(day)), ThesisTempLink.class);
    }

}
