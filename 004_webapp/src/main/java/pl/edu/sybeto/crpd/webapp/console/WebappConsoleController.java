/*
 * Controller for the admin console page and two POST actions. One starts an OAI-PMH harvest of all
 * sources and the other starts an institutions update. Each action stores a flash message under
 * RESULT and redirects back to /console, so refreshing the page does not repeat the POST.
 */
package pl.edu.sybeto.crpd.webapp.console;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import pl.edu.sybeto.crpd.deposit.harvest.OAIHarvester;
import pl.edu.sybeto.crpd.persistence.service.InstitutionsUpdater;

@Controller
public class WebappConsoleController {

    /**
     * Flash attribute key shared by both actions. It survives exactly one redirect to be shown on
     * the console page.
     */
    public static String RESULT = "result";

    @Autowired
    private Environment environment;

    @Autowired
    OAIHarvester harvester;

    @Autowired
    InstitutionsUpdater institutionUpdater;

    @RequestMapping("/console")
    public String console(ModelMap model) {

        // The flag is true only while the "test" profile is active.
        model.addAttribute("testDataGenerationAllowed", environment.acceptsProfiles("test"));
        return "console";
    }

    @RequestMapping(value="/console/harvestOAIPMH", method = RequestMethod.POST)
    public String harvestOAIPMH(RedirectAttributes redirect) {
        harvester.harvestAll();
        redirect.addFlashAttribute(RESULT, "Harvester started");
        return "redirect:/console";
    }

    @RequestMapping(value="/console/updateInstitutions", method = RequestMethod.POST)
    public String updateInstitutions(RedirectAttributes redirect) {
        institutionUpdater.startUpdate();
        redirect.addFlashAttribute(RESULT, "Institution update started");
        return "redirect:/console";
    }
}
