/*
 * Temporary link operations that need hand-written code: a token lookup that throws instead of
 * returning null, and removal of links created up to a given day.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import java.util.Date;

import pl.edu.sybeto.crpd.persistence.common.ThesisTempLinkNotFoundException;
import pl.edu.sybeto.crpd.persistence.model.ThesisTempLink;

public interface ThesisTempLinkRepositoryCustom {
    public ThesisTempLink getOneByToken(String token) throws ThesisTempLinkNotFoundException;

    public void deleteAllByCreationDateLessEqualTo(Date day);
}
