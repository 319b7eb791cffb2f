/*
 * Serves the thesis search page and a JSON lookup of basicOrgUnits for a chosen university. Every
 * request is limited by the roles in the thesisSearchRoles bean. The chosen university and
 * basicOrgUnit are rights-checked first, and then UiThesisSearchService runs the paged query. The
 * model receives the result page, a base link for paging, and the institution lists the user may
 * pick from.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.SortDefault;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import pl.edu.sybeto.crpd.persistence.dto.ThesisSearchCriteria;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.institution.SimpleInstitution;
import pl.edu.sybeto.crpd.webapp.institution.SimpleInstitutionConverter;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserInstService;

@Controller
public class ThesisSearchController {

    /**
     * Roles whose institution rights decide what the current user may search. They are passed to
     * every rights check and institution lookup in this controller.
     */
    @Resource(name="thesisSearchRoles")
    private Role[] permittedRoles;
    
    @Autowired
    private InstitutionRepository institutionRepository;
    @Autowired
    private CurrentUserInstService currentUserInstService;
    @Autowired
    private UiThesisSearchService uiThesisSearchService;

    /**
     * Gives each request a fresh criteria object to bind the request parameters into.
     */
    @ModelAttribute("thesisSearchCriteria")
    public ThesisSearchCriteria thesisSearchCriteria() {
        return new ThesisSearchCriteria();
    }

    @RequestMapping("theses/search")
    public String search(@ModelAttribute("thesisSearchCriteria") ThesisSearchCriteria thesisSearchCriteria,
            BindingResult bindingResult,
            ModelMap model,
            @SortDefault(sort = "core.title") Pageable pageable, HttpServletRequest request) {

        // The rights checks come before the query, so the search runs only with choices these
        // checks accept.
        currentUserInstService.checkDirectOrIndirectUniversityRight(thesisSearchCriteria.getUniversity(), permittedRoles);
        currentUserInstService.checkBasicOrgUnitRight(thesisSearchCriteria.getBasicOrgUnit(), permittedRoles);
        
        // findAll may fill the criteria's universities and basicOrgUnits lists, which then
        // restrict the repository query.
        Page<ThesisMetadata> resultPage = uiThesisSearchService.findAll(thesisSearchCriteria, pageable, permittedRoles);
        model.addAttribute("resultPage", resultPage);
        model.addAttribute("pageLink", PageLinkGenerator.generateSearchPageBaseLink(request));
        // Runs after the search, so a university preselected here shows in the form but did not
        // restrict this request's query.
        addInstitutionsToModel(thesisSearchCriteria, model);

        return "thesisSearch";
    }

    private void addInstitutionsToModel(ThesisSearchCriteria thesisSearchCriteria, ModelMap model) {
        List<Institution> universities = currentUserInstService.findDirectOrIndirectUniversitiesSortByName(permittedRoles);
        model.addAttribute("universities", universities);
        // When exactly one university is returned, it is chosen for the user, so the basicOrgUnit
        // list below can be filled at once.
        if (universities.size() == 1) {
            thesisSearchCriteria.setUniversity(universities.get(0));
        }

        if (thesisSearchCriteria.getUniversity() != null) {
            model.addAttribute("basicOrgUnits", currentUserInstService.findBasicOrgUnitsSortByName(
                    thesisSearchCriteria.getUniversity(), permittedRoles));
        }
    }

    /**
     * Returns the basicOrgUnits as SimpleInstitution objects in the response body, in the name
     * order the service returns. The same university rights check as the search runs first.
     */
    @RequestMapping("theses/search/universities/{universityId}/basicOrgUnits")
    public @ResponseBody
    List<SimpleInstitution> findBasicOrgUnits(@PathVariable("universityId") String universityId) {
        Institution university = institutionRepository.getOne(universityId);
        currentUserInstService.checkDirectOrIndirectUniversityRight(university, permittedRoles);
        return SimpleInstitutionConverter.convertInstitutions(currentUserInstService.findBasicOrgUnitsSortByName(university, permittedRoles));
    }

}
