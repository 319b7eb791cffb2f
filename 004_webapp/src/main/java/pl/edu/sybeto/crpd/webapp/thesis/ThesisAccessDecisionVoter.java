/*
 * Decides whether the current user may view, edit or deposit theses by checking the user's rights
 * in a basic organisational unit against one of three injected role sets. Each kind of access has
 * an is-method that returns a boolean and a check-method that throws AccessDeniedException when
 * the is-method says no. For show and edit, the unit is loaded from the repository using the
 * institution id held in the thesis core; for deposit, the caller passes the unit directly. All
 * five collaborators arrive through setters, so they must be injected before any check runs.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserInstService;

@Service(value = "thesisAccessDecisionVoter")
public class ThesisAccessDecisionVoter
{
    private CurrentUserInstService currentUserInstService;
    
    private InstitutionRepository institutionRepository;
    
    /**
     * Each role array comes from the bean of the matching name and is handed unchanged to
     * hasBasicOrgUnitRight.
     */
    private Role[] thesisShowRoles;
    
    private Role[] thesisEditRoles;
    
    private Role[] thesisDepositRoles;
    
    /**
     * Reloads the unit by id instead of using the object reached through the thesis core, then
     * grants access exactly when hasBasicOrgUnitRight accepts that unit with the show roles.
     */
    public boolean isThesisShowGranted(ThesisMetadata thesisMetadata)
    {
        Institution basicOrgUnit = institutionRepository.getOne(thesisMetadata.getCore().getBasicOrgUnit().getInstitutionId());

        if (currentUserInstService.hasBasicOrgUnitRight(basicOrgUnit, thesisShowRoles))
        {
            return true;
        }
        return false;
    }

    public void checkThesisShowGranted(ThesisMetadata thesisMetadata)
    {
        if (!isThesisShowGranted(thesisMetadata))
        {
            throw new AccessDeniedException("printing of thesis details not granted for thesis: " + thesisMetadata);
        }
    }
    
    /**
     * Unlike the show and edit checks, this makes no repository lookup; the unit supplied by the
     * caller is tested as given.
     */
    public boolean isThesisDepositGranted(Institution basicOrgUnit)
    {
        if (currentUserInstService.hasBasicOrgUnitRight(basicOrgUnit, thesisDepositRoles))
        {
            return true;
        }
        return false;

    }

    /**
     * getName is called only when access is refused, and it runs while the exception message is
     * being built.
     */
    public void checkThesisDepositGranted(Institution basicOrgUnit) throws AccessDeniedException
    {
        if (!isThesisDepositGranted(basicOrgUnit))
        {
            throw new AccessDeniedException("thesis deposit not granted for basic org unit " + basicOrgUnit.getName());
        }
    }

    /**
     * Follows the same steps as isThesisShowGranted, but tests the unit against the edit roles.
     */
    public boolean isThesisEditGranted(ThesisMetadata thesisMetadata)
    {
        Institution basicOrgUnit = institutionRepository.getOne(thesisMetadata.getCore().getBasicOrgUnit().getInstitutionId());

        if (currentUserInstService.hasBasicOrgUnitRight(basicOrgUnit, thesisEditRoles))
        {
            return true;
        }
        return false;
    }

    public void checkThesisEditGranted(ThesisMetadata thesisMetadata)
    {
        if (!isThesisEditGranted(thesisMetadata))
        {
            throw new AccessDeniedException("adding/editing of thesis details not granted for thesis: " + thesisMetadata);
        }
    }
    
    @Resource(name = "thesisShowRoles")
    public void setThesisShowRoles(Role[] thesisShowRoles)
    {
        this.thesisShowRoles = thesisShowRoles;
    }
    
    @Resource(name = "thesisEditRoles")
    public void setThesisEditRoles(Role[] thesisEditRoles)
    {
        this.thesisEditRoles = thesisEditRoles;
    }
    
    @Resource(name = "thesisDepositRoles")
    public void setThesisDepositRoles(Role[] thesisDepositRoles)
    {
        this.thesisDepositRoles = thesisDepositRoles;
    }

    @Autowired
    public void setCurrentUserInstService(CurrentUserInstService currentUserInstService)
    {
        this.currentUserInstService = currentUserInstService;
    }
    
    @Autowired
    public void setInstitutionRepository(InstitutionRepository institutionRepository)
    {
        this.institutionRepository = institutionRepository;
    }
}
