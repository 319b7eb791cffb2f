/*
 * Reads ResourceSync documents and thesis files without logging in, relying on the test data's
 * client registration for the default remote address. It also checks that a request from another
 * address is refused. The reading test follows discovery from the well-known document to the
 * capability list and on to the resource list. It then fetches one file of a known test thesis by
 * two paths and checks the conditional GET.
 */
package pl.edu.sybeto.crpd.webapp.expose;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisContentRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;
import pl.edu.sybeto.crpd.webapp.AbstractWebTest;

/**
 * A data client reads ResourceSync documents and files; the test-data profile registers the
 * client for 127.0.0.1, MockMvc's default remote address.
 */
public class ResourceSyncReadingTest extends AbstractWebTest {

    /**
     * The exact expected body of content.txt, including the trailing newline.
     */
    private static final String CONTENT = "Content of the test thesis.\n";

    @Autowired
    private InstitutionRepository institutions;
    @Autowired
    private ThesisMetadataRepository theses;
    @Autowired
    private ThesisContentRepository contents;

    @Test
    public void dataClientReadsDocumentsAndFiles() throws Exception {
        // Each document links onward by an absolute URL on localhost:8080, leading from discovery
        // to the capability list and then to the resource list.
        mvc.perform(get("/.well-known/resourcesync"))
                .andExpect(status().isOk())
                .andExpect(content().string(containsString("http://localhost:8080/data/rs/capabilitylist.xml")));
        mvc.perform(get("/data/rs/capabilitylist.xml"))
                .andExpect(status().isOk())
                .andExpect(content().string(containsString("http://localhost:8080/data/rs/resourcelist.xml")));

        String thesisId = theses.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(
                institutions.findOneByCode("testuni").getId(), "test.thesis-1").getId();
        // The file address joins the thesis id with the active file's id and name, as
        // /data/files/{thesisId}/{fileId}-content.txt.
        String fileId = contents.getActiveContentFile(thesisId, "content.txt").getFileId();
        String lastModified = mvc.perform(get("/data/files/" + thesisId + "/" + fileId + "-content.txt"))
                .andExpect(status().isOk())
                .andExpect(content().string(CONTENT))
                .andReturn().getResponse().getHeader("Last-Modified");
        // Sending back the Last-Modified value as If-Modified-Since gets 304, because the file has
        // not changed.
        mvc.perform(get("/data/files/" + thesisId + "/" + fileId + "-content.txt").header("If-Modified-Since", lastModified))
                .andExpect(status().isNotModified());
        // The same content is also served under a path-based address; a file name that does not
        // exist under such a path gives 404.
        mvc.perform(get("/data/test/test/faculty/test.thesis-1/content.txt"))
                .andExpect(status().isOk())
                .andExpect(content().string(CONTENT));
        mvc.perform(get("/data/test/testuni/test.thesis-1/missing.txt"))
                .andExpect(status().isNotFound());
    }

    @Test
    public void refusesAddressOfNoEnabledClient() throws Exception {
        mvc.perform(get("/data/rs/capabilitylist.xml").with(request -> {
            request.setRemoteAddr("127.0.0.2");
            return request;
        })).andExpect(status().isForbidden());
    }
}
