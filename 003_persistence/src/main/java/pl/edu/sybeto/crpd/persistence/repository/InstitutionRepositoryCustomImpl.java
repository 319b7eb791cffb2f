/*
 * Implements the custom Institution queries by calling back into the full InstitutionRepository
 * for its findOne and Querydsl findAll. Ancestors are found by following parent IDs, one database
 * read per level. Universities and basic units are selected with Querydsl predicates and sorted by
 * name in ascending order.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.mysema.query.types.Order;
import com.mysema.query.types.OrderSpecifier;
import com.mysema.query.types.expr.BooleanExpression;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.QInstitution;

public class InstitutionRepositoryCustomImpl implements InstitutionRepositoryCustom {

    @Autowired
    private InstitutionRepository institutionRepository;

    /**
     * Returns ancestors nearest first: parent, grandparent, and so on, up to an institution with
     * no parent. For faculty F under university U, the result is [U]; for U itself it is an empty
     * list. If findOne finds no document for a parent ID, it returns null, and the next
     * getParentInstitution call throws NullPointerException.
     */
    @Override
    public List<Institution> findAncestors(Institution institution) {
        List<Institution> institutions = Lists.newArrayList();
        if (institution.getParentInstitution() == null) {
            return institutions;
        }

        String parentInstitutionId = institution.getParentInstitution().getInstitutionId();
        // The walk stops when a fetched parent has no parent reference, through the break, or when
        // that reference has a null ID.
        while (parentInstitutionId != null) {
            Institution parentInstitution = institutionRepository.findOne(parentInstitutionId);
            institutions.add(parentInstitution);
            if (parentInstitution.getParentInstitution() == null) {
                break;
            }
            parentInstitutionId = parentInstitution.getParentInstitution().getInstitutionId();
        }
        return institutions;
    }

    /**
     * An institution with no parent reference is counted as a university.
     */
    @Override
    public List<Institution> findAllUniversities() {
        QInstitution qInstitution = QInstitution.institution;
        Iterable<Institution> institutionIterable = institutionRepository
                .findAll(
                        qInstitution.parentInstitution.isNull(),
                        new OrderSpecifier<String>(Order.ASC, qInstitution.name));
        return Lists.newArrayList(institutionIterable);
    }

    @Override
    public List<Institution> findUniversityBasicOrgUnits(String universityId) {
        // A null or empty ID is rejected with IllegalArgumentException before any query runs.
        Preconditions.checkArgument(!StringUtils.isEmpty(universityId));

        QInstitution qInstitution = QInstitution.institution;
        BooleanExpression subBasicOrgUnits = qInstitution.parentInstitution.institutionId.eq(universityId)
                .and(qInstitution.basicOrgUnit.isTrue());
        BooleanExpression thisBasicOrgUnit = qInstitution.id.eq(universityId)
                .and(qInstitution.basicOrgUnit.isTrue());
        // Matches the university itself if it is flagged as a basic unit, plus its direct children
        // that are flagged. Grandchildren are never matched, because the predicate compares only
        // the direct parent ID. Example: U (flag false) with children A (true) and B (false) gives
        // [A].
        BooleanExpression basicOrgExp = BooleanExpression.anyOf(thisBasicOrgUnit, subBasicOrgUnits);

        Iterable<Institution> institutionIterable = institutionRepository.findAll(
                basicOrgExp,
                new OrderSpecifier<String>(Order.ASC, qInstitution.name));
        return Lists.newArrayList(institutionIterable);

    }

    @Override
    public Institution getOne(String institutionId) throws ObjectNotFoundException {
        Institution institution = institutionRepository.findOne(institutionId);
        if (institution == null) {
            throw new ObjectNotFoundException(Institution.class, institutionId);
        }
        return institution;
    }
}
