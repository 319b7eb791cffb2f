/*
 * Turns a ThesisSearchCriteria into a Querydsl predicate over thesis metadata by ANDing one
 * condition per filled-in criterion onto an always-true start. Text criteria go through
 * containsIgnoreCase, which trims the value and returns null when it is empty. Querydsl's and()
 * returns the expression unchanged when given null, so blank criteria add nothing. Name criteria
 * match when any author, reviewer or supervisor contains the given text.
 */
package pl.edu.sybeto.crpd.persistence.service;

import com.mysema.query.types.Predicate;
import com.mysema.query.types.expr.BooleanExpression;
import com.mysema.query.types.path.StringPath;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

import pl.edu.sybeto.crpd.persistence.dto.ThesisSearchCriteria;
import pl.edu.sybeto.crpd.persistence.model.QThesisMetadata;

public final class ThesisSearchPredicateBuilder {

    private ThesisSearchPredicateBuilder(){
        throw new IllegalStateException("not to instantiate");
    }

    public static Predicate buildThesisSearchPredicate(ThesisSearchCriteria thesisSearchCriteria) {
        QThesisMetadata qThesisMetadata = QThesisMetadata.thesisMetadata;
        // always-true starting expression to which the criteria are appended
        BooleanExpression predicate = BooleanExpression.anyOf(qThesisMetadata.commitState.isNotNull(), qThesisMetadata.commitState.isNull());

        if(thesisSearchCriteria.getCommitState() != null){
            predicate = predicate.and(qThesisMetadata.commitState.eq(thesisSearchCriteria.getCommitState()));
        }

        predicate = predicate.and(containsIgnoreCase(qThesisMetadata.core.title, thesisSearchCriteria.getTitle()));

        // First-name and last-name use separate any() conditions, so they are not required to
        // match the same author; the same holds for reviewers and supervisors.
        predicate = predicate.and(containsIgnoreCase(qThesisMetadata.core.authors.any().firstNames, thesisSearchCriteria.getAuthorFirstNames()));
        predicate = predicate.and(containsIgnoreCase(qThesisMetadata.core.authors.any().lastName, thesisSearchCriteria.getAuthorLastName()));

        predicate = predicate.and(containsIgnoreCase(qThesisMetadata.core.reviewers.any().firstNames, thesisSearchCriteria.getReviewerFirstNames()));
        predicate = predicate.and(containsIgnoreCase(qThesisMetadata.core.reviewers.any().lastName, thesisSearchCriteria.getReviewerLastName()));

        predicate = predicate.and(containsIgnoreCase(qThesisMetadata.core.supervisors.any().firstNames, thesisSearchCriteria.getSupervisorFirstNames()));
        predicate = predicate.and(containsIgnoreCase(qThesisMetadata.core.supervisors.any().lastName, thesisSearchCriteria.getSupervisorLastName()));

        // Both date bounds are inclusive (goe/loe), and either may be given alone for an
        // open-ended range.
        if (thesisSearchCriteria.getDefenceDateFrom() != null) {
            predicate = predicate.and(qThesisMetadata.core.defenceDate.goe(thesisSearchCriteria.getDefenceDateFrom()));
        }

        if (thesisSearchCriteria.getDefenceDateTo() != null) {
            predicate = predicate.and(qThesisMetadata.core.defenceDate.loe(thesisSearchCriteria.getDefenceDateTo()));
        }

        // Matches on institution id membership, and only when the university list is non-empty; a
        // null or empty list adds no restriction. Organisational units below follow the same rule.
        if (!CollectionUtils.isEmpty(thesisSearchCriteria.getUniversities())) {
            predicate = predicate.and(qThesisMetadata.core.university.institutionId.in(thesisSearchCriteria.getUniversityIds()));
        }

        if (!CollectionUtils.isEmpty(thesisSearchCriteria.getBasicOrgUnits())) {
            predicate = predicate.and(qThesisMetadata.core.basicOrgUnit.institutionId.in(thesisSearchCriteria.getBasicOrgUnitIds()));
        }

        return predicate;
    }


    /**
     * Returns null for null or empty text so the caller's and() skips it. Whitespace-only text
     * passes the check and is trimmed to an empty string before matching.
     */
    private static BooleanExpression containsIgnoreCase(StringPath stringPath, String expected){
        if(!StringUtils.isEmpty(expected)){
            return stringPath.containsIgnoreCase(StringUtils.trim(expected));
        }
        return null;
    }


}
