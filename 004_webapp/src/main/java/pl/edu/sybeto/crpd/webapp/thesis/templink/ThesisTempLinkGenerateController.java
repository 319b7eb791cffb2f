/*
 * Shows the form for creating a temporary link to a set of theses and handles its submission. The
 * POST handler passes the bound form to ThesisTempLinkService and shows the form view again on any
 * error. Otherwise it puts the saved link into flash attributes and redirects to the result page.
 * Flash attributes last through one redirect, so the result view finds thesisTempLink in its
 * model, next to the expiry date and base URL added there.
 */
package pl.edu.sybeto.crpd.webapp.thesis.templink;

import java.util.Date;

import javax.validation.Valid;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import pl.edu.sybeto.crpd.persistence.model.ThesisTempLink;

@Controller
@RequestMapping("/theses/templink")
public class ThesisTempLinkGenerateController {

    @Value("${thesisTempLink.validity.days}")
    private int thesisTempLinkValidityDays;

    @Value("${webappBaseUrl}")
    private String webappBaseUrl;

    @Autowired
    private ThesisTempLinkService thesisTempLinkService;

    /**
     * Puts an empty form into the model of every request this controller handles, so the new-link
     * view always has an object to bind to.
     */
    @ModelAttribute
    private ThesisTempLinkGenerationForm thesisTempLinkGenerationForm() {
        return new ThesisTempLinkGenerationForm();
    }

    @RequestMapping("/new")
    public String newTempLink() {
        return "thesisTempLinkGeneration";
    }

    @RequestMapping(value = "/new/generate", method = RequestMethod.POST)
    public String generateTempLink(@Valid @ModelAttribute("thesisTempLinkGenerationForm")
                                       ThesisTempLinkGenerationForm thesisTempLinkGenerationForm,
                                   BindingResult result, RedirectAttributes redirectAttributes) {
        ThesisTempLink thesisTempLink = thesisTempLinkService.generateThesisTempLink(thesisTempLinkGenerationForm, result);
        if (result.hasErrors()) {
            return "thesisTempLinkGeneration";
        }

        redirectAttributes.addFlashAttribute("thesisTempLink", thesisTempLink);
        return "redirect:/theses/templink/new/generate/result";
    }

    @RequestMapping(value = "/new/generate/result", method = RequestMethod.GET)
    public String showTempLinkGenerationResult(Model model) {
        // The date is the current time plus the configured days, worked out when the result page
        // is shown; with 14 days configured it reads two weeks from that moment.
        model.addAttribute("thesisTempLinkValidityDate", DateUtils.addDays(new Date(), thesisTempLinkValidityDays));
        model.addAttribute("webappBaseUrl", webappBaseUrl);
        return "thesisTempLinkGenerationResult";
    }

}
