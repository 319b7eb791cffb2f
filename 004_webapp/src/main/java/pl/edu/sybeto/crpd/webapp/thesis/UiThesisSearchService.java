/*
 * Runs a paged thesis search after narrowing the criteria by the current user's institution
 * rights. determineUniversitiesAndBasicOrgUnits writes the universities and basicOrgUnits lists of
 * the criteria, and the repository query then uses them.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.dto.ThesisSearchCriteria;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserInstService;

@Service("uiThesisSearchService")
public class UiThesisSearchService {

    private ThesisMetadataRepository thesisMetadataRepository;
    
    private CurrentUserInstService currentUserInstService;

    public Page<ThesisMetadata> findAll(ThesisSearchCriteria thesisSearchCriteria, Pageable pageable, Role... permittedRoles) {
        determineUniversitiesAndBasicOrgUnits(thesisSearchCriteria, permittedRoles);
        return thesisMetadataRepository.findAll(thesisSearchCriteria, pageable);
    }
    
    void determineUniversitiesAndBasicOrgUnits(ThesisSearchCriteria thesisSearchCriteria, Role... permittedRoles) {
        // A null roles array fails here with NullPointerException rather than deeper in the rights
        // lookups.
        Preconditions.checkNotNull(permittedRoles);
        // There are three cases. A chosen university narrows the search to itself. Without one,
        // and without a direct right to all universities, the search narrows to the list from
        // findDirectOrIndirectUniversities. With that right, both lists are left as they came in.
        if (thesisSearchCriteria.getUniversity() != null) {
            thesisSearchCriteria.setUniversities(Lists.newArrayList(thesisSearchCriteria.getUniversity()));
            // A chosen basicOrgUnit narrows the search to itself alone. Without one, the unit list
            // is set from findBasicOrgUnits for the university only when
            // hasRightToAllBasicOrgUnits is false; when it is true, the list is left untouched.
            if (thesisSearchCriteria.getBasicOrgUnit() != null) {
                thesisSearchCriteria.setBasicOrgUnits(Lists.newArrayList(thesisSearchCriteria.getBasicOrgUnit()));
            } else if (!currentUserInstService.hasRightToAllBasicOrgUnits(thesisSearchCriteria.getUniversity(),
                    permittedRoles)) {
                thesisSearchCriteria.setBasicOrgUnits(Lists.newArrayList(currentUserInstService
                        .findBasicOrgUnits(thesisSearchCriteria.getUniversity(), permittedRoles)));
            }
        } else if (!currentUserInstService.hasDirectRightToAllUniversities(permittedRoles)) {
            List<Institution> universities = Lists.newArrayList(currentUserInstService
                    .findDirectOrIndirectUniversities(permittedRoles));
            thesisSearchCriteria.setUniversities(universities);
            List<Institution> basicOrgUnits = Lists.newArrayList();
            // Collects the units of every listed university into one list. For example, two
            // universities whose findBasicOrgUnits calls return three and four units give seven
            // entries.
            for (Institution university : universities) {
                basicOrgUnits.addAll(currentUserInstService.findBasicOrgUnits(university, permittedRoles));
            }
            thesisSearchCriteria.setBasicOrgUnits(basicOrgUnits);
        }
    }
    
    @Autowired
    public void setThesisMetadataRepository(ThesisMetadataRepository thesisMetadataRepository) {
        this.thesisMetadataRepository = thesisMetadataRepository;
    }
    
    @Autowired
    public void setCurrentUserInstService(CurrentUserInstService currentUserInstService) {
        this.currentUserInstService = currentUserInstService;
    }
}
