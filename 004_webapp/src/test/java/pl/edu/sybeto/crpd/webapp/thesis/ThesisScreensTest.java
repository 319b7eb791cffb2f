/*
 * Exercises the thesis screens end to end through MockMvc: search, details with file download, the
 * add and edit form, validation, and temporary public links. setUp reads the seeded testuni,
 * test/faculty and testuni's test.thesis-1. It also builds an operator limited to testuni,
 * alongside an admin holding the global ADMIN role. show performs a request, asserts the view name
 * and returns the model; save builds the multipart post of the edit form; generate posts the
 * temp-link form. In the edit tests, the form is opened by a GET and the later posts reuse that
 * same MockHttpSession, so the order of requests matters.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

import pl.edu.sybeto.crpd.deposit.service.DepositService;
import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.ThesisDepositRequest;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.model.ThesisTempLink;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisTempLinkRepository;
import pl.edu.sybeto.crpd.persistence.service.ExpiredThesisTempLinkRemover;
import pl.edu.sybeto.crpd.webapp.AbstractWebTest;
import pl.edu.sybeto.crpd.webapp.security.CrpdAuthentication;
import pl.edu.sybeto.crpd.webapp.security.CrpdGrantedAuthority;
import pl.edu.sybeto.crpd.webapp.security.Role;

/**
 * The thesis screens through the controllers and the security chain, on the seeded
 * institutions testuni and test/faculty, each with the thesis test.thesis-1 and its content.txt.
 */
public class ThesisScreensTest extends AbstractWebTest {

    /**
     * The expected body of the first content file, both for the seeded thesis and for the thesis
     * deposited from test-thesis.zip; downloads are compared with it exactly.
     */
    private static final String CONTENT = "Content of the test thesis.\n";

    @Autowired
    private InstitutionRepository institutions;
    @Autowired
    private ThesisMetadataRepository theses;
    @Autowired
    private ThesisTempLinkRepository tempLinks;
    @Autowired
    private ExpiredThesisTempLinkRemover tempLinkRemover;
    @Autowired
    private ThesisEditController thesisEditController;
    @Autowired
    private DepositService depositService;

    private Institution uni;
    private Institution faculty;
    private ThesisMetadata uniThesis;
    /**
     * This is a global ADMIN authority with no institution; it is used where a request must reach
     * every university and unit.
     */
    private RequestPostProcessor admin = authentication(new CrpdAuthentication("admin",
            Lists.newArrayList(new CrpdGrantedAuthority(Role.ADMIN))));
    // an operator of testuni, as OpiAuthenticationService builds it from an OPI role
    private RequestPostProcessor operator;

    @Before
    public void setUp() {
        uni = institutions.findOneByCode("testuni");
        faculty = institutions.findOneByCode("test/faculty");
        // The thesis is looked up by unit institution id plus external id, because the external id
        // test.thesis-1 exists in both seeded institutions.
        uniThesis = theses.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(uni.getId(), "test.thesis-1");
        operator = authentication(new CrpdAuthentication("operator",
                Lists.newArrayList(new CrpdGrantedAuthority(Role.UNIVERSITY_OPERATOR, uni))));
    }

    @Test
    public void searchNarrowsByCriteriaAndListsUnits() throws Exception {
        // The page is read from the model attribute resultPage of the thesisSearch view, and it
        // must hold exactly testuni's seeded thesis.
        Page<?> page = (Page<?>) show(get("/theses/search").with(admin).param("title", "TEST thesis").param("university", uni.getId())
                .param("sort", "core.title,desc").param("page", "1"), "thesisSearch").get("resultPage");
        assertEquals(Lists.newArrayList(uniThesis), page.getContent());

        // The units come back as JSON. Only the presence of the name "Institution testuni" is
        // checked, not the order of the entries or any other entry.
        mvc.perform(get("/theses/search/universities/" + uni.getId() + "/basicOrgUnits").with(admin))
                .andExpect(content().string(containsString("\"name\":\"Institution testuni\"")));
        // an operator of testuni may not search another university
        mvc.perform(get("/theses/search").with(operator).param("university", faculty.getId())).andExpect(status().isForbidden());
    }

    @Test
    public void detailsShowFilesAndHistoryAndDownload() throws Exception {
        // Deposits T1 into test/faculty from the zip on the test classpath, with the user context
        // depositor. The deposit request is later read back as lastDepositRequest.
        depositService.depositThesis(faculty, "T1", getClass().getResourceAsStream("/itdata/test-thesis.zip"), null,
                new UserContext("depositor", "127.0.0.1"));
        // The details URL carries the institution code, slash included, followed by the thesis
        // external id.
        Map<String, Object> model = show(get("/institutions/test/faculty/theses/T1").with(admin), "thesisDetails");
        ThesisMetadata thesis = (ThesisMetadata) model.get("thesisMetadata");
        assertEquals(faculty.getId(), thesis.getCore().getBasicOrgUnit().getInstitutionId());
        assertEquals("depositor", ((ThesisDepositRequest) model.get("lastDepositRequest")).getUsername());

        // The file must be served as an attachment whose name is given in the UTF-8 extended
        // filename* form, and its body must equal CONTENT.
        mvc.perform(get("/theses/" + thesis.getId() + "/contentFiles/" + fileId(model)).with(admin))
                .andExpect(header().string("Content-Disposition", "attachment;filename*=UTF-8''content.txt"))
                .andExpect(content().string(CONTENT));
        // the operator of testuni has no right to the unit test/faculty
        mvc.perform(get("/theses/" + thesis.getId()).with(operator)).andExpect(status().isForbidden());
    }

    @Test
    public void addAndEditThesis() throws Exception {
        // One session carries the form from the add screen through the author post to the save, so
        // every request below passes it.
        MockHttpSession session = new MockHttpSession();
        show(get("/theses/add").session(session).with(operator), "thesisEdit");
        // anotherAuthor adds a row to the session form and renders only the authors fragment.
        // Together with the blank row the new form starts with, this makes the two authors that
        // the save below fills in.
        show(post("/theses/edit/anotherAuthor").session(session).with(operator).with(csrf()), "thesis/thesisEditAuthors");
        // The save answers with JSON that holds the thesis URL rather than a redirect, and this
        // JSON is kept to compare with the edit's answer.
        String json = mvc.perform(save(session, "Added thesis", "01.02.2015", 2, file("a.txt", "a"), file("b.txt", "b")))
                .andReturn().getResponse().getContentAsString();
        // The regex keeps what lies between "/theses/ and the next quote. If the JSON holds no
        // such URL, the string is left whole and the GET below fails.
        String id = json.replaceAll(".*\"/theses/([^\"]*)\".*", "$1");

        Map<String, Object> model = show(get("/theses/" + id).with(operator), "thesisDetails");
        assertEquals(2, ((ThesisMetadata) model.get("thesisMetadata")).getCore().getAuthors().size());
        assertEquals(2, ((List<?>) model.get("contentFiles")).size());

        // Opening the edit screen loads the saved thesis into the session form that the following
        // posts change.
        ThesisForm form = (ThesisForm) show(get("/theses/" + id + "/edit").session(session).with(operator), "thesisEdit").get("thesisForm");
        // This is the name of the first saved file. It is reused below so that the new upload has
        // the same filename as the file it replaces.
        String replaced = form.getContentFiles().get(0).getFilename();
        // Removing author row 1 leaves a single author, which matches authors = 1 in the save
        // below.
        mvc.perform(post("/theses/edit/deleteAuthor").session(session).with(operator).with(csrf()).param("index", "1"));
        // Deleting saved file 0 from the form renders only the saved-files fragment again.
        show(post("/theses/edit/deleteContentFile").session(session).with(operator).with(csrf()).param("index", "0"),
                "thesis/thesisEditSavedContentFiles");
        // The edit's answer must equal the add's JSON, so the thesis keeps its id and URL.
        mvc.perform(save(session, "Edited thesis", "01.02.2015", 1, file(replaced, "c"))).andExpect(content().string(json));

        model = show(get("/theses/" + id).with(operator), "thesisDetails");
        ThesisMetadata edited = (ThesisMetadata) model.get("thesisMetadata");
        assertEquals("Edited thesis", edited.getCore().getTitle());
        assertEquals(1, edited.getCore().getAuthors().size());
        // Two files remain: the saved file that was kept and the new upload under the replaced
        // name. The add's deposit request now counts as the single old request.
        assertEquals(2, ((List<?>) model.get("contentFiles")).size());
        assertEquals(1, ((List<?>) model.get("oldDepositRequests")).size());
        // the new file, not the archived one of the same name
        mvc.perform(get("/data/test/testuni/" + edited.getExternalId() + "/" + replaced)).andExpect(content().string("c"));

        // the thesis may not be moved to a unit outside the operator's rights
        show(get("/theses/" + id + "/edit").session(session).with(operator), "thesisEdit");
        // The post-processor runs after save has set basicOrgUnit to testuni, and setParameter
        // replaces that value with test/faculty.
        mvc.perform(save(session, "Moved thesis", "01.02.2015", 1).with(request -> {
            request.setParameter("basicOrgUnit", faculty.getId());
            return request;
        })).andExpect(status().isForbidden());
        // The unit is read back from the repository, which shows that the refused save left the
        // thesis where it was.
        assertEquals(uni.getId(), theses.findOne(id).getCore().getBasicOrgUnit().getInstitutionId());
    }

    @Test
    public void invalidThesisIsNotSaved() throws Exception {
        // The count is taken before and compared at the end, so none of the failed saves may add a
        // thesis.
        long count = theses.count();
        MockHttpSession session = new MockHttpSession();
        mvc.perform(get("/theses/add").session(session).with(operator));
        // no names for the blank author row the new form starts with
        mvc.perform(save(session, "", LocalDate.now().plusDays(1).toString("dd.MM.yyyy"), 0, file("a.txt", "a"), file("a.txt", "b")))
                .andExpect(view().name("thesis/thesisEditMainForm"))
                .andExpect(model().attributeHasFieldErrorCode("thesisForm", "title", "NotBlank"))
                .andExpect(model().attributeHasFieldErrorCode("thesisForm", "authors[0].firstNames", "NotBlank"))
                .andExpect(model().attributeHasFieldErrorCode("thesisForm", "defenceDate", "defenceDate.future.message"))
                .andExpect(model().attributeHasFieldErrorCode("thesisForm", "files", "contentFile.duplicateFilenames"));
        // No files are attached, which triggers notSelected. With authors = 1 the single row is
        // filled, so the author fields raise no errors here.
        mvc.perform(save(session, "Title", "01.02.2015", 1))
                .andExpect(model().attributeHasFieldErrorCode("thesisForm", "files", "contentFile.notSelected.message"));
        // The controller's upload limit is lowered to 1 byte by reflection, so the 2-byte file
        // exceeds it. finally puts the old value back, because the controller is a Spring bean
        // that the other tests share.
        Object maxSize = ReflectionTestUtils.getField(thesisEditController, "thesisContentMaxUploadSize");
        ReflectionTestUtils.setField(thesisEditController, "thesisContentMaxUploadSize", 1L);
        try {
            mvc.perform(save(session, "Title", "01.02.2015", 1, file("a.txt", "ab")))
                    .andExpect(model().attributeHasFieldErrorCode("thesisForm", "files", "contentFile.sizeToBig"));
        } finally {
            ReflectionTestUtils.setField(thesisEditController, "thesisContentMaxUploadSize", maxSize);
        }
        assertEquals(count, theses.count());
    }

    @Test
    public void tempLinkGivesPublicAccessUntilRemoved() throws Exception {
        // A single space counts as blank for NotBlank, so the form is rejected before any id is
        // parsed.
        generate(" ").andExpect(model().attributeHasFieldErrorCode("thesisTempLinkGenerationForm", "thesisMetadataIds", "NotBlank"));
        // An id that matches no thesis is reported on the same field with its own error code.
        generate("unknown").andExpect(model().attributeHasFieldErrorCode("thesisTempLinkGenerationForm", "thesisMetadataIds",
                "thesisTempLink.thesisDoesNotExists"));
        ThesisMetadata facultyThesis = theses.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(faculty.getId(), "test.thesis-1");
        // The two ids are joined by a comma and a newline, and the parser treats both as
        // separators. The link is taken from the flash map of the redirect to the result page.
        ThesisTempLink link = (ThesisTempLink) generate(uniThesis.getId() + ",\n" + facultyThesis.getId())
                .andExpect(view().name("redirect:/theses/templink/new/generate/result")).andReturn().getFlashMap().get("thesisTempLink");

        // without login
        String url = "/theses/templink/" + link.getToken();
        // The token URL answers without any authentication and lists both theses.
        assertEquals(2, ((List<?>) show(get(url), "thesisTempLinkTheses").get("theses")).size());
        String fileId = fileId(show(get(url + "/" + uniThesis.getId()), "thesisDetails"));
        mvc.perform(get(url + "/" + uniThesis.getId() + "/contentFiles/" + fileId)).andExpect(content().string(CONTENT));
        // An unknown token gives 404, rendered with a view of its own.
        mvc.perform(get("/theses/templink/no-such-token")).andExpect(status().isNotFound()).andExpect(view().name("thesisTempLinkNotFound"));

        // created on the last day that is still within the validity, at its end
        ThesisTempLink valid = (ThesisTempLink) generate(uniThesis.getId()).andReturn().getFlashMap().get("thesisTempLink");
        // Worked example for a run at day D, 12:00. D-7 12:00 is rounded by ceiling to D-6 00:00,
        // and minus 1 ms gives D-7 23:59:59.999. The remover must keep this link, while the first
        // link, moved back 8 days from its creation, must be removed.
        valid.setCreationDate(DateUtils.addMilliseconds(DateUtils.ceiling(DateUtils.addDays(new Date(), -7), Calendar.DATE), -1));
        tempLinks.save(valid);
        link.setCreationDate(DateUtils.addDays(link.getCreationDate(), -8));
        tempLinks.save(link);
        // The removal is run directly, so the test does not wait for any schedule.
        tempLinkRemover.removeExpiredThesisTempLinks();
        assertNull(tempLinks.findOneByToken(link.getToken()));
        assertNotNull(tempLinks.findOneByToken(valid.getToken()));
    }

    private Map<String, Object> show(RequestBuilder request, String viewName) throws Exception {
        return mvc.perform(request).andExpect(view().name(viewName)).andReturn().getModelAndView().getModel();
    }

    /**
     * The id of the first entry in the model's contentFiles, in the order the controller put them
     * there.
     */
    private static String fileId(Map<String, Object> detailsModel) {
        return ((List<ContentFile>) detailsModel.get("contentFiles")).get(0).getFileId();
    }

    private ResultActions generate(String ids) throws Exception {
        return mvc.perform(post("/theses/templink/new/generate").with(operator).with(csrf()).param("thesisMetadataIds", ids));
    }

    /**
     * Every part uses the field name files, and the content is stored as the bytes of the
     * platform's default charset.
     */
    private static MockMultipartFile file(String name, String content) {
        return new MockMultipartFile("files", name, "text/plain", content.getBytes());
    }

    /** The editor's whole form, as crpd.js posts it, with one supervisor and reviewer. */
    private MockMultipartHttpServletRequestBuilder save(MockHttpSession session, String title, String defenceDate,
            int authors, MockMultipartFile... files) {
        // fileUpload builds a multipart POST. The files are attached first and the text fields
        // after them.
        MockMultipartHttpServletRequestBuilder request = fileUpload("/theses/save");
        for (MockMultipartFile file : files) {
            request.file(file);
        }
        // University and basic unit are both testuni, so the thesis hangs on the university itself
        // as its unit.
        request.session(session).with(operator).with(csrf()).param("title", title).param("defenceDate", defenceDate)
                .param("university", uni.getId()).param("basicOrgUnit", uni.getId());
        // Supervisor and reviewer rows are always filled. With authors = 0 no author row is
        // filled, which leaves the form's blank author row empty for the validation test.
        List<String> persons = Lists.newArrayList("supervisors[0]", "reviewers[0]");
        for (int i = 0; i < authors; i++) {
            persons.add("authors[" + i + "]");
        }
        for (String person : persons) {
            // Every person gets the same first and last names, which is enough to pass the
            // NotBlank checks.
            request.param(person + ".firstNames", "Jan").param(person + ".lastName", "Kowalski");
        }
        return request;
    }
}
