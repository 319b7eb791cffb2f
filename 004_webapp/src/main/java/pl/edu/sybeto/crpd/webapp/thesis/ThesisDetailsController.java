/*
 * Serves the thesis details page and downloads of a thesis's content files over HTTP GET. A thesis
 * is reached by its internal id, by an institution code plus an external id, or by a temporary
 * link token plus a metadata id. The id and external-id routes run the show check in
 * ThesisAccessDecisionVoter before rendering. The temporary-link routes load the thesis through
 * the token, and the details one also puts the link itself in the model. Every details route ends
 * in __showDetails, which fills the model and names the thesisDetails view, and both download
 * routes end in responseWithFileContent, which streams the file into the response.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.util.UriUtils;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.InstitutionCode;
import pl.edu.sybeto.crpd.persistence.model.ThesisDepositRequest;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisContentRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisDepositRequestRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisTempLinkRepository;

@Controller
public class ThesisDetailsController
{
    @Autowired
    private ThesisContentRepository thesisContentRepository;
    
    @Autowired
    private ThesisDepositRequestRepository thesisDepositRequestRepository;
    
    @Autowired
    private ThesisMetadataRepository thesisMetadataRepository;
    
    @Autowired
    private InstitutionRepository institutionRepository;
    
    @Autowired
    private ThesisAccessDecisionVoter thesisAccessDecisionVoter;
    
    @Autowired
    private ThesisTempLinkRepository thesisTempLinkRepository;

    @RequestMapping(value = "theses/{id}", method = RequestMethod.GET)
    public String showDetails(@PathVariable("id") ThesisMetadata thesisMetadata, ModelMap model)
    {
        return checkAccessAndShowDetails(thesisMetadata, model);
    }
    
    /**
     * Two patterns cover institution codes of one or two segments. The :.+ pattern keeps dots in
     * the external id, which Spring would otherwise cut off as a file extension.
     */
    @RequestMapping(value =	{"institutions/{topCode}/theses/{externalId:.+}", "institutions/{topCode}/{subCode}/theses/{externalId:.+}"}, method = RequestMethod.GET)
    public String showDetailsByExternalId(InstitutionCode instCode, @PathVariable("externalId") String externalId, ModelMap model)
    {
        // A missing institution or thesis raises ObjectNotFoundException here, before the access
        // check runs.
        ThesisMetadata thesisMetadata = getThesisMetadata(instCode.value(), externalId);
        return checkAccessAndShowDetails(thesisMetadata, model);
    }


    @RequestMapping(value = "theses/templink/{thesisTempLinkToken}/{thesisMetadataId}", method = RequestMethod.GET)
    public String showDetailsByThesisTempLink(@PathVariable String thesisTempLinkToken, @PathVariable String thesisMetadataId, ModelMap model)
    {
        // The thesis is resolved from the token and the metadata id together, and the link found
        // by the same token is added under thesisTempLink before rendering.
        ThesisMetadata thesisMetadata = thesisMetadataRepository.getOneFromThesisTempLink(thesisTempLinkToken, thesisMetadataId);
        model.addAttribute("thesisTempLink", thesisTempLinkRepository.getOneByToken(thesisTempLinkToken));
        return __showDetails(thesisMetadata, model);
    }

    @RequestMapping(value = "theses/{id}/contentFiles/{contentFileId}", method = RequestMethod.GET)
    public void getContent(@PathVariable("id") ThesisMetadata thesisMetadata, @PathVariable String contentFileId, HttpServletResponse response) throws IOException
    {
        // The check runs first, so nothing is written to the response when access is refused.
        thesisAccessDecisionVoter.checkThesisShowGranted(thesisMetadata);
        responseWithFileContent(thesisMetadata, contentFileId, response);
    }

    @RequestMapping(value = "theses/templink/{thesisTempLinkToken}/{thesisMetadataId}/contentFiles/{contentFileId}", method = RequestMethod.GET)
    public void getContent(@PathVariable String thesisTempLinkToken, @PathVariable String thesisMetadataId, @PathVariable String contentFileId, HttpServletResponse response) throws IOException
    {
        // Resolves the thesis from the token and id pair in the same way as the temporary-link
        // details route.
        ThesisMetadata thesisMetadata = thesisMetadataRepository.getOneFromThesisTempLink(thesisTempLinkToken, thesisMetadataId);
        responseWithFileContent(thesisMetadata, contentFileId, response);
    }



    private String checkAccessAndShowDetails(ThesisMetadata thesisMetadata, ModelMap model)
    {
        thesisAccessDecisionVoter.checkThesisShowGranted(thesisMetadata);
        return __showDetails(thesisMetadata, model);
    }

    private String __showDetails(ThesisMetadata thesisMetadata, ModelMap model)
    {
        model.addAttribute("thesisMetadata", thesisMetadata);
        // Only active content files are listed, looked up by the thesis id.
        model.addAttribute("contentFiles", thesisContentRepository.getActiveContentFiles(thesisMetadata.getId()));

        // Requests come back newest first, so index 0 is the most recent. For example, with three
        // requests, the latest becomes lastDepositRequest and the other two, still newest first,
        // become oldDepositRequests.
        List<ThesisDepositRequest> depositRequests = thesisDepositRequestRepository.findAllByThesisMetadataIdOrderByCreationDateDesc(thesisMetadata.getId());
        model.addAttribute("lastDepositRequest", depositRequests.get(0));
        // This removes the element from the list returned by the repository itself, so that list
        // must be modifiable.
        depositRequests.remove(0);
        model.addAttribute("oldDepositRequests", depositRequests);

        return "thesisDetails";
    }

    /**
     * Resolves the institution by code, then the thesis whose basic org unit is that institution
     * and whose external id matches. Each exception message names the key that failed.
     */
    private ThesisMetadata getThesisMetadata(String instCode, String externalId)
    {
        Institution institution = institutionRepository.findOneByCode(instCode);
        if(institution == null){
            throw new ObjectNotFoundException(Institution.class, "instCode:" + instCode);
        }
        ThesisMetadata thesisMetadata = thesisMetadataRepository.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(institution.getId(), externalId);
        if(thesisMetadata == null){
            throw new ObjectNotFoundException(ThesisMetadata.class, "instId:" + institution.getId() + ", externalId: " + externalId);
        }
        return thesisMetadata;
    }

    private void responseWithFileContent(ThesisMetadata thesisMetadata, String contentFileId, HttpServletResponse response) throws IOException
    {

        // The file is looked up within this thesis only, so an id that belongs to another thesis
        // yields null and a not-found error instead of that file's content.
        ContentFile contentFile = thesisContentRepository.getContentFileFromThesisMetadata(thesisMetadata.getId(), contentFileId);
        if (contentFile == null)
        {
            throw new ObjectNotFoundException("contentFile with fileId=" + contentFileId+ " not found in thesis with id: " + thesisMetadata.getId());
        }

        // The filename is percent-encoded as UTF-8 in the filename* form, so names with spaces or
        // non-ASCII characters survive in the header. The attachment type makes browsers download
        // the file rather than display it.
        response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + UriUtils.encode(contentFile.getFilename(), "UTF-8"));

        // The header is set before the body is written, because headers can no longer change once
        // the output stream is committed.
        thesisContentRepository.write(contentFileId, response.getOutputStream());
    }
}
