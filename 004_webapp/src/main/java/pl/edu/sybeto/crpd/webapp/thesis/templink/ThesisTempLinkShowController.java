/*
 * Shows the theses behind a temporary link. The token from the path selects the stored link, and
 * the metadata ids it holds are loaded in one findAll call and put in the model together with the
 * link. Only GET requests are mapped, as set at class level.
 */
package pl.edu.sybeto.crpd.webapp.thesis.templink;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import pl.edu.sybeto.crpd.persistence.model.ThesisTempLink;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisTempLinkRepository;

@Controller
@RequestMapping(value = "/theses/templink", method = RequestMethod.GET)
public class ThesisTempLinkShowController {

    @Autowired
    private ThesisMetadataRepository thesisMetadataRepository;

    @Autowired
    private ThesisTempLinkRepository thesisTempLinkRepository;

    /**
     * A literal mapping such as /theses/templink/new is more specific, so Spring routes it to the
     * generation controller rather than here.
     */
    @RequestMapping(value= "{thesisTempLinkToken}")
    public String showThesisTempLinkTheses(@PathVariable String thesisTempLinkToken, ModelMap model) {
        ThesisTempLink thesisTempLink = thesisTempLinkRepository.getOneByToken(thesisTempLinkToken);
        model.addAttribute("theses", thesisMetadataRepository.findAll(thesisTempLink.getThesisMetadataIds()));
        model.addAttribute("thesisTempLink", thesisTempLink);
        return "thesisTempLinkTheses";
    }

}
