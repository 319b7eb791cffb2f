/*
 * Runs the harvest job end to end against a local OAI-PMH HTTP server that is started once for the
 * class, with institutions and institutional servers saved through the Spring repositories before
 * harvesting. The single test builds two university trees, registers one reachable server and one
 * on an unreachable port, and calls harvestAll twice. It then checks what reached the
 * repositories: theses, their active content files, deposit requests and each server's latest
 * harvest date. The second run depends on the state the first one left, so the steps inside the
 * test must stay in this order.
 */
package pl.edu.sybeto.crpd.deposit.harvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import pl.edu.sybeto.crpd.deposit.DepositTestConfiguration;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.InstitutionalServer;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionalServerRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisContentRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisDepositRequestRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;
import pl.edu.sybeto.crpd.stubs.OaiPmhStandIn;

/**
 * The harvest job against the OAI-PMH stand-in, whose records (stubs/server oai/records.xml) are
 * theses of University One's units UP/WMI and UP/IPS, one of University Two's unit UN/WP and one
 * with a broken defence date.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = DepositTestConfiguration.class)
public class OAIHarvesterTest {

    /**
     * Shared by the whole class. It is started before the tests and stopped after them, so its
     * port stays the same for the whole run.
     */
    private static HttpServer oai;

    @Autowired private OAIHarvester harvester;
    @Autowired private InstitutionRepository institutions;
    @Autowired private InstitutionalServerRepository servers;
    @Autowired private ThesisMetadataRepository theses;
    @Autowired private ThesisContentRepository contents;
    @Autowired private ThesisDepositRequestRepository requests;

    @BeforeClass
    public static void startOai() throws Exception {
        // Port 0 lets the system choose a free port. The test reads it back through getAddress
        // when it builds the server URL.
        oai = OaiPmhStandIn.start(0);
    }

    @AfterClass
    public static void stopOai() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        oai.stop(0);
    }

    @Test
    public void harvestsTheUniversitysThesesOnceAndKeepsTheDateOfADeadServer() throws Exception {
        // Universities have no parent, and each unit gets its university as parent, so the unit
        // flag and the parent link are set as the helper below sets them.
        Institution up = institution("UP", null);
        Institution wmi = institution("UP/WMI", up);
        Institution ips = institution("UP/IPS", up);
        Institution wp = institution("UN/WP", institution("UN", null));
        // Registered under UP's id, with the URL built from the live port and OaiPmhStandIn.PATH.
        InstitutionalServer server = server(up.getId(), "http://localhost:" + oai.getAddress().getPort() + OaiPmhStandIn.PATH, null);
        // Belongs to university UN and points at port 1 on localhost, where no connection is
        // expected. Its preset date is checked later to show that a failed harvest leaves it as it
        // was.
        InstitutionalServer dead = server(wp.getParentInstitution().getInstitutionId(), "http://localhost:1/oai/request", new LocalDate(2024, 1, 1));

        // get blocks until the asynchronous harvest finishes; the expected result of this run is
        // 5.
        assertEquals(5, (int) harvester.harvestAll().get());

        // A thesis is looked up by its basic unit's id together with its external id, the pair
        // that identifies it.
        ThesisMetadata t = theses.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(wmi.getId(), "UP-101");
        List<String> names = new ArrayList<>();
        for (ContentFile f : contents.getActiveContentFiles(t.getId())) {
            names.add(f.getFilename());
        }
        // The comparison is order-sensitive, so it also pins the order in which
        // getActiveContentFiles returns the files.
        assertEquals(Arrays.asList("praca-101.pdf", "zalacznik-101.txt"), names);
        // Requests come newest first, so index 0 is the one this harvest wrote.
        assertEquals("harvester", requests.findAllByThesisMetadataIdOrderByCreationDateDesc(t.getId()).get(0).getUsername());
        assertEquals("Kowalska", t.getCore().getAuthors().get(0).getLastName());
        assertEquals(1, contents.getActiveContentFiles(theses.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(ips.getId(), "UP-103").getId()).size());
        // UN/WP's university has only the unreachable server, so none of its records may be
        // stored.
        assertNull(theses.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(wp.getId(), "UN-104"));
        assertNull(theses.findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(wmi.getId(), "UP-105"));
        // A successful harvest sets today's date on the server.
        assertEquals(LocalDate.now(), servers.findOne(server.getId()).getLatestHarvestDate());
        // The failed server keeps its earlier date and is not stamped with today.
        assertEquals(new LocalDate(2024, 1, 1), servers.findOne(dead.getId()).getLatestHarvestDate());

        // the next day's harvest asks from the stored date and finds nothing new
        server = servers.findOne(server.getId());
        // Moving the stored date back one day acts as a run on the following day without changing
        // the clock.
        server.setLatestHarvestDate(LocalDate.now().minusDays(1));
        servers.save(server);
        // The request count before the rerun. An equal count afterwards shows that no deposit
        // request was written.
        long saved = requests.count();
        assertEquals(0, (int) harvester.harvestAll().get());
        assertEquals(saved, requests.count());
        // Even when it finds nothing new, the reachable server's date moves to today.
        assertEquals(LocalDate.now(), servers.findOne(server.getId()).getLatestHarvestDate());
    }

    /**
     * OPI id and name are derived from the code, e.g. "UP/WMI" gives "UP/WMI-OPI". An institution
     * is a basic org unit exactly when a parent is given. The method returns the saved entity,
     * whose id the test relies on.
     */
    private Institution institution(String code, Institution parent) {
        Institution i = new Institution();
        i.setCode(code);
        i.setOpiId(code + "-OPI");
        i.setName("Institution " + code);
        i.setBasicOrgUnit(parent != null);
        if (parent != null) {
            i.setParentInstitution(parent);
        }
        return institutions.save(i);
    }

    /**
     * Saves a server for the given university id. The latest harvest date may be null.
     */
    private InstitutionalServer server(String universityId, String url, LocalDate latestHarvest) {
        InstitutionalServer s = new InstitutionalServer(universityId);
        s.setBaseURL(url);
        s.setLatestHarvestDate(latestHarvest);
        return servers.save(s);
    }
}
