/*
 * Builds the rows for the token page. It asks `CurrentUserInstService` for the universities the
 * user reaches directly or indirectly through the injected token roles. For each university, it
 * records the basic units visible under the same roles and whether the user holds those roles
 * directly on the university. Row order follows the service's name sort.
 */
package pl.edu.sybeto.crpd.webapp.institution;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserInstService;

@Service("institutionTokenRecordListFactory")
public class InstitutionTokenRecordFactory {

    @Autowired
    private CurrentUserInstService currentUserInstService;

    @Resource
    private Role[] instTokenGenerateRoles;

    public List<InstitutionTokenRecord> createInstitutionTokenRecords() {
        List<InstitutionTokenRecord> institutionTokenRecords = Lists.newArrayList();

        // Includes universities reached only indirectly, so a row can be shown with token
        // generation not permitted.
        List<Institution> universities = currentUserInstService.findDirectOrIndirectUniversitiesSortByName(instTokenGenerateRoles);
        for (Institution university : universities) {
            institutionTokenRecords.add(createInstitutionTokenRecord(university));
        }
        return institutionTokenRecords;
    }

    private InstitutionTokenRecord createInstitutionTokenRecord(Institution university) {
        // Fails fast with `NullPointerException` or `IllegalArgumentException` if the service
        // yields a null or non-university entry.
        Preconditions.checkNotNull(university);
        Preconditions.checkArgument(university.isUniversity());

        InstitutionTokenRecord institutionTokenRecord = new InstitutionTokenRecord();
        institutionTokenRecord.setUniversity(university);

        institutionTokenRecord.setBasicOrgUnits(currentUserInstService.findBasicOrgUnitsSortByName(university, instTokenGenerateRoles));
        // Only a direct right allows generation. A user who reaches the university only through a
        // unit sees the row, with the flag set to false.
        institutionTokenRecord.setTokenGenerationPermitted(currentUserInstService.hasDirectUniversityRight(university, instTokenGenerateRoles));

        return institutionTokenRecord;
    }
}
