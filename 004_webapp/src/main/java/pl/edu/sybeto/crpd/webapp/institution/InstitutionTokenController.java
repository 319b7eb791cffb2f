/*
 * Serves the institution token page and its two actions. GET builds one record per university
 * visible to the user and renders it. Each POST regenerates or clears one institution's token,
 * puts the outcome and the affected institution into flash attributes, asks `CurrentUserService`
 * to refresh institutions, and redirects back to the GET page. Flash attributes survive exactly
 * one redirect, so results such as a newly generated plain token appear only on the next page
 * view.
 */
package pl.edu.sybeto.crpd.webapp.institution;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserService;

@Controller
public class InstitutionTokenController {

    @Autowired
    private InstitutionTokenRecordFactory institutionTokenRecordFactory;

    @Autowired
    private InstitutionTokenGenerator institutionTokenGenerator;

    @Autowired
    private InstitutionRepository institutionRepository;

    @Autowired
    private CurrentUserService currentUserService;

    @RequestMapping(value= "/institutions/tokens", method = RequestMethod.GET)
    public String userInstTokens(ModelMap model) {
        // The factory decides which universities and units appear and whether generation is
        // allowed for each.
        List<InstitutionTokenRecord> institutionTokenRecords = institutionTokenRecordFactory.createInstitutionTokenRecords();
        model.addAttribute("institutionTokenRecords", institutionTokenRecords);
        return "institutionTokensEdit";
    }

    @RequestMapping(value= "/institutions/{institutionId}/token/generate", method = RequestMethod.POST)
    public String generateToken(@PathVariable("institutionId") String institutionId, RedirectAttributes redirectAttributes) {
        // `regenerateToken` returns the plain token while only its encoded form is saved, so this
        // flash attribute is the one place the user sees it.
        String newToken = institutionTokenGenerator.regenerateToken(institutionId);
        redirectAttributes.addFlashAttribute("newGeneratedToken", newToken);
        // Tells the view which institution the last action touched.
        redirectAttributes.addFlashAttribute("lastActionInstitution", institutionRepository.getOne(institutionId));
        // Called after the change is saved, so the refresh sees the new token state.
        currentUserService.refreshInstitutions();
        return "redirect:/institutions/tokens";
    }

    @RequestMapping(value= "/institutions/{institutionId}/token/clear", method = RequestMethod.POST)
    public String clearToken(@PathVariable("institutionId") String institutionId, RedirectAttributes redirectAttributes) {
        institutionTokenGenerator.clearToken(institutionId);
        // A flag for the view to show that the token was removed.
        redirectAttributes.addFlashAttribute("tokenDeleted", true);
        redirectAttributes.addFlashAttribute("lastActionInstitution", institutionRepository.getOne(institutionId));
        currentUserService.refreshInstitutions();
        return "redirect:/institutions/tokens";
    }
}
