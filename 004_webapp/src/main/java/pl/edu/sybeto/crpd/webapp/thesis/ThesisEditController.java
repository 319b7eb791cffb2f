/*
 * Spring MVC controller that creates and edits thesis deposits. The form object and the id of the
 * thesis being edited are kept in the HTTP session between requests. The add and delete endpoints
 * for people and files therefore change that same session form and return only the matching view
 * fragment. The "add" request starts from an empty form, and the "edit" request loads a stored
 * thesis. Saving runs bean validation plus its own file and date checks. It then creates or
 * updates depending on whether an edited id is in the session, ends the session form and answers
 * with a Redirect body pointing at the saved thesis.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;

import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.Person;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.institution.SimpleInstitution;
import pl.edu.sybeto.crpd.webapp.institution.SimpleInstitutionConverter;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserInstService;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserService;
import pl.edu.sybeto.crpd.webapp.util.ByteUtils;
import pl.edu.sybeto.crpd.webapp.util.IpAddressExtractor;

@Controller
@RequestMapping("/theses")
@SessionAttributes({ThesisEditController.THESIS_FORM, ThesisEditController.EDITED_THESIS_METADATA_ID})
public class ThesisEditController {
    
    // These names serve as model keys and as session attribute names, so both uses must stay
    // identical.
    final static String THESIS_FORM = "thesisForm";
    final static String EDITED_THESIS_METADATA_ID = "editedThesisMetadataId";
    
    final static String THESIS_EDIT_VIEW = "thesisEdit";
    
    
    // These flags are set with HttpSession.setAttribute rather than through the model, so they
    // outlive sessionStatus.setComplete(), which removes only the attributes declared in
    // @SessionAttributes.
    final static String THESIS_JUST_ADDED = "thesisJustAdded";
    final static String THESIS_JUST_UPDATED = "thesisJustUpdated";
    
    private InstitutionRepository institutionRepository;
    
    private ThesisSaveService thesisSaveService;
    
    private ThesisGetService thesisGetService; 

    private CurrentUserInstService currentUserInstService;
    
    private CurrentUserService currentUserService;
    
    // Injected role set that every institution lookup passes on, so the universities and units
    // offered depend on it.
    private Role[] permittedRoles;
    
    // Limit for the summed size of all content files, compared in validateContentFilesSize and
    // formatted there as a byte count.
    @Value("${deposit.thesisContentMaxUploadSize}")
    private long thesisContentMaxUploadSize;


    // Spring calls this only when no thesisForm is in the model or session yet, so a new form
    // starts with one blank row each for author, supervisor and reviewer.
    @ModelAttribute(THESIS_FORM)
    private ThesisForm thesisForm() {
        ThesisForm thesisForm = new ThesisForm();
        // add one empty author for form
        thesisForm.addAuthor(new Person());
        // add one empty supervisor for form
        thesisForm.addSupervisor(new Person());
        thesisForm.addReviewer(new Person());
        return thesisForm;
    }
    
    /* add session status parameter to remove session atrrubites editedThesisMetadataId and thesisForm to bo sure that
     * edition of new thesis will be started with empty form 
     */
    @RequestMapping(value = "add", method = RequestMethod.GET)
    public String addThesis(ModelMap model, SessionStatus sessionStatus) {
        // With the session status complete, Spring drops the stored form and id after this request
        // and does not store the new ones, so the next request builds a fresh form through
        // thesisForm().
        sessionStatus.setComplete();
        ThesisForm thesisForm = thesisForm();
        model.addAttribute(THESIS_FORM, thesisForm);
        // A null id later makes __saveThesis create a new thesis instead of updating one.
        model.addAttribute(EDITED_THESIS_METADATA_ID, null);
        addInstitutionsToModel(thesisForm, model);
        
        return THESIS_EDIT_VIEW;
    }
    
    @RequestMapping(value = "{thesisMetadataId}/edit", method = RequestMethod.GET)
    public String editThesis(@PathVariable String thesisMetadataId, ModelMap model) {
        ThesisForm thesisForm = thesisGetService.getThesis(thesisMetadataId);
        // Storing the id in the session is what turns the later save into an update of this
        // thesis.
        model.addAttribute(EDITED_THESIS_METADATA_ID, thesisMetadataId);
        model.addAttribute(THESIS_FORM, thesisForm);
        addInstitutionsToModel(thesisForm, model);
        return THESIS_EDIT_VIEW;
    }
    
    
    @RequestMapping(value = "edit/anotherAuthor", method = RequestMethod.POST)
    public String anotherAuthor(@ModelAttribute(THESIS_FORM) ThesisForm thesisForm, ModelMap model) {
        // The form comes from the session, so the added blank person persists, and only the
        // authors fragment is re-rendered.
        thesisForm.addAuthor(new Person());
        return "thesis/thesisEditAuthors";
    }
    
    @RequestMapping(value = "edit/anotherSupervisor", method = RequestMethod.POST)
    public String anotherSupervisor(@ModelAttribute(THESIS_FORM) ThesisForm thesisForm, ModelMap model) {
        thesisForm.addSupervisor(new Person());
        return "thesis/thesisEditSupervisors";
    }

    
    @RequestMapping(value = "edit/anotherReviewer", method = RequestMethod.POST)
    public String anotherReviewer(@ModelAttribute(THESIS_FORM) ThesisForm thesisForm, ModelMap model) {
        thesisForm.addReviewer(new Person());
        return "thesis/thesisEditReviewers";
    }
    
    @RequestMapping(value = "edit/deleteAuthor", method = RequestMethod.POST)
    public String deleteAuthor(@ModelAttribute(THESIS_FORM) ThesisForm thesisForm, @RequestParam("index") int index, ModelMap model) {
        // The index is a position in the author list of the session form; the fragment re-renders
        // the shortened list.
        thesisForm.removeAuthor(index);
        return "thesis/thesisEditAuthors";
    }

    @RequestMapping(value = "edit/deleteSupervisor", method = RequestMethod.POST)
    public String deleteSupervisor(@ModelAttribute(THESIS_FORM) ThesisForm thesisForm, @RequestParam int index, ModelMap model) {
        thesisForm.removeSupervisor(index);
        return "thesis/thesisEditSupervisors";
    }
    
    @RequestMapping(value = "edit/deleteReviewer", method = RequestMethod.POST)
    public String deleteReviewer(@ModelAttribute(THESIS_FORM) ThesisForm thesisForm, @RequestParam int index, ModelMap model) {
        thesisForm.removeReviewer(index);
        return "thesis/thesisEditReviewers";
    }
    
    @RequestMapping(value = "edit/deleteContentFile", method = RequestMethod.POST)
    public String deleteContentFile(@ModelAttribute(THESIS_FORM) ThesisForm thesisForm, @RequestParam int index, ModelMap model) {
        // Removes a previously saved file from the form by its index, leaving it out of
        // getNotDeletedContentFiles, and re-renders the saved-files fragment.
        thesisForm.deleteContentFile(index);
        return "thesis/thesisEditSavedContentFiles";
    }
    
    // The unnamed @ModelAttribute defaults to the name "thesisForm" from its type, which matches
    // THESIS_FORM, so the request binds onto the session form.
    @RequestMapping(value = "save", method = RequestMethod.POST)
    public Object saveThesis(@ModelAttribute @Valid ThesisForm thesisForm, BindingResult bindingResult,
            ModelMap model, HttpServletRequest request, HttpSession session, SessionStatus sessionStatus) throws IOException {
        // The custom checks add their errors to the same BindingResult, so one hasErrors() test
        // covers them and the annotation constraints.
        validateDefenceDateIsPast(thesisForm, bindingResult);
        validateContentFiles(thesisForm, bindingResult);
        if (bindingResult.hasErrors()) {
            addInstitutionsToModel(thesisForm, model);
            // if error occurred in validation then deposit should not be saved and files selected for upload should not be selected for upload on next
            // edit page load, so we clear files list so on next edit page load they will not be selected for upload again
            thesisForm.getFiles().clear();
            return "thesis/thesisEditMainForm";
        }
        // Read from the session model; it is null or empty for a new thesis.
        String editedThesisMetadataId = (String) model.get(EDITED_THESIS_METADATA_ID);
        UserContext userContext = new UserContext(currentUserService.getCurrentUserFullName(), IpAddressExtractor.extractClientIp(request));
        String savedThesisMetadataId = __saveThesis(thesisForm, editedThesisMetadataId, userContext, session);
        // Ends the session form only after a successful save, so a failed save keeps the form for
        // correction.
        sessionStatus.setComplete();
        // The target is the context path plus "/theses/" plus the id, e.g. context "/app" and id
        // "abc" give "/app/theses/abc", sent with status 200.
        return new ResponseEntity<Redirect>(
                new Redirect(request.getContextPath() + "/theses/" + savedThesisMetadataId), HttpStatus.OK);
    }
    
    
    @RequestMapping("edit/universities/{universityId}/basicOrgUnits")
    @ResponseBody
    public List<SimpleInstitution> findBasicOrgUnits(@PathVariable("universityId") String universityId) {
        // Serves the org-unit list for the university the user picked, filtered by the same
        // permitted roles as the page itself.
        Institution university = institutionRepository.findOne(universityId);
        return SimpleInstitutionConverter.convertInstitutions(currentUserInstService.findBasicOrgUnitsSortByName(university, permittedRoles));
    }
    
    private void validateDefenceDateIsPast(ThesisForm thesisForm, BindingResult bindingResult) {
        // Rejected only when today is strictly before the defence date, so today's date passes and
        // a null date is left to other validation.
        if (thesisForm.getDefenceDate() != null && LocalDate.now().isBefore(thesisForm.getDefenceDate())) {
            bindingResult.rejectValue("defenceDate", "defenceDate.future.message");
        }
    }
    
    private void validateContentFiles(ThesisForm thesisForm, BindingResult bindingResult) {
        validateMinOneFileProvided(thesisForm, bindingResult);
        validateContentFilesSize(thesisForm, bindingResult);
        validateContentFilesUnique(thesisForm, bindingResult);

    }

    private void validateMinOneFileProvided(ThesisForm thesisForm, BindingResult bindingResult) {
        // Fails only when there are neither kept saved files nor newly uploaded ones.
        if (CollectionUtils.isEmpty(thesisForm.getNotDeletedContentFiles()) && CollectionUtils.isEmpty(thesisForm.getFiles())) {
            bindingResult.rejectValue("files", "contentFile.notSelected.message");
        }
    }

    private void validateContentFilesUnique(ThesisForm thesisForm, BindingResult bindingResult) {
        // Compares the count of distinct names from getFilenames with the count of new plus kept
        // files. For example, two new files both named "a.pdf" and one kept file "b.pdf" give 2
        // distinct names against 3 files, so the form is rejected.
        if (new HashSet<>(thesisForm.getFilenames()).size() < thesisForm.getFiles().size() + thesisForm.getNotDeletedContentFiles().size()) {
            bindingResult.rejectValue("files", "contentFile.duplicateFilenames");
        }
    }

    private void validateContentFilesSize(ThesisForm thesisForm, BindingResult bindingResult) {
        // Strictly greater than the limit, so a total exactly equal to it passes. Both sizes go
        // into the message arguments in readable form.
        if (thesisForm.getContentFilesSize() > thesisContentMaxUploadSize) {
            // empty default message
            bindingResult.rejectValue("files", "contentFile.sizeToBig", new Object[] {
                            ByteUtils.humanReadableByteCount(thesisForm.getContentFilesSize(), false),
                            ByteUtils.humanReadableByteCount(thesisContentMaxUploadSize, false)}, ""); 
        }
    }
    
    private String __saveThesis(ThesisForm thesisForm, String editedThesisMetadataId, UserContext userContext, HttpSession session) throws IOException {
        String savedThesisMetadataId = null;
        // isEmpty treats both null and "" as no edited id, so both lead to creating a new thesis.
        if (StringUtils.isEmpty(editedThesisMetadataId)) {
            savedThesisMetadataId = thesisSaveService.saveThesis(thesisForm, userContext);
            session.setAttribute(THESIS_JUST_ADDED, true);
        } else {
            savedThesisMetadataId = thesisSaveService.updateThesis(editedThesisMetadataId, thesisForm, userContext);
            session.setAttribute(THESIS_JUST_UPDATED, true);
        }
        // Stored as a plain session attribute that survives setComplete, formatted with the
        // day.month.year pattern.
        session.setAttribute("lastEditedThesisDate", thesisForm.getDefenceDate().toString("dd.MM.yyyy"));
        return savedThesisMetadataId;
    }
    
    private void addInstitutionsToModel(ThesisForm thesisForm, ModelMap model) {
        List<Institution> universities = currentUserInstService.findDirectOrIndirectUniversitiesSortByName(permittedRoles);
        model.addAttribute("universities", universities);
        // With exactly one university available, it is preselected on the form so its org units
        // load straight away.
        if (universities.size() == 1) {
            thesisForm.setUniversity(universities.get(0));
        }
        // Org units are listed only once a university is chosen, whether preselected above or
        // already on the form.
        if (thesisForm.getUniversity() != null) {
            model.addAttribute("basicOrgUnits", currentUserInstService.findBasicOrgUnitsSortByName(thesisForm.getUniversity(), permittedRoles));
        }
    }

    
    @Autowired
    public void setInstitutionRepository(InstitutionRepository institutionRepository) {
        this.institutionRepository = institutionRepository;
    }
    
    @Autowired
    public void setThesisSaveService(ThesisSaveService thesisSaveService) {
        this.thesisSaveService = thesisSaveService;
    }
    
    @Autowired
    public void setThesisGetService(ThesisGetService thesisGetService) {
        this.thesisGetService = thesisGetService;
    }
    
    @Autowired
    public void setCurrentUserService(CurrentUserService currentUserService) {
        this.currentUserService = currentUserService;
    }
    
    @Autowired
    public void setCurrentUserInstService(CurrentUserInstService currentUserInstService) {
        this.currentUserInstService = currentUserInstService;
    }
    
    // The role array is looked up by bean name, not by type.
    @Resource(name="thesisEditRoles")
    public void setPermittedRoles(Role[] permittedRoles) {
        this.permittedRoles = permittedRoles;
    }
    

}
