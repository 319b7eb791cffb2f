/*
 * Builds a ThesisMetadata from a DSpace DIM metadata element by evaluating XPath expressions over
 * its dim:field children. Each field is matched by its element and qualifier attributes. The
 * title, external id, defence date and the three person lists are copied. The institution code is
 * resolved through the institution repository. As a Spring component it also reports the DIM
 * namespace URI through the MetadataExtractor contract.
 */
package pl.edu.sybeto.crpd.deposit.harvest;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.dom4j.Node;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.edu.sybeto.crpd.persistence.model.Person;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadataCore;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;

import se.kb.xml.XPathWrapper;

@Component
class DIMMetadataExtractor implements MetadataExtractor {
    
    private static final String NS_PREFIX = "dim";
    private static final String NS_URI = "http://www.dspace.org/xmlns/dspace/dim";

    private static final String AUTHORS_PATH = path("contributor", "author");
    private static final String SUPERVISORS_PATH = path("contributor", "advisor");
    private static final String REVIEWERS_PATH = path("contributor", "reviewer");
    private static final String INSTITUTION_CODE_PATH = path("contributor", "departmentbycode");
    private static final String DATE_PATH = path("date", "defence");
    private static final String ID_PATH = path("identifier", "apd");
    /**
     * Only the title field with no qualifier attribute is taken; title fields with any qualifier
     * are excluded.
     */
    private static final String TITLE_PATH = "dim:field[@element='title' and not(@qualifier)]";
    
    private InstitutionRepository institutions;
    
    @Autowired
    DIMMetadataExtractor(InstitutionRepository repo) {
        institutions = repo;
    }
    
    @Override
    public String namespaceURI() {
        return NS_URI;
    }

    @Override
    public ThesisMetadata extractMetadata(Element e) {
        // The prefix map binds "dim" to the DIM namespace, so the paths built by path() resolve
        // against this element.
        XPathWrapper xpath = new XPathWrapper(e, ImmutableMap.of(NS_PREFIX, NS_URI));
        
        ThesisMetadata tmd = new ThesisMetadata();
        tmd.setExternalId(StringUtils.strip(xpath.valueOf(ID_PATH)));
        
        ThesisMetadataCore core = new ThesisMetadataCore();
        core.setTitle(StringUtils.strip(xpath.valueOf(TITLE_PATH)));
        core.setAuthors(persons(xpath.selectNodes(AUTHORS_PATH)));
        core.setSupervisors(persons(xpath.selectNodes(SUPERVISORS_PATH)));
        core.setReviewers(persons(xpath.selectNodes(REVIEWERS_PATH)));
        // LocalDate.parse expects an ISO date, so a malformed defence date makes extraction throw
        // instead of returning a partial record.
        core.setDefenceDate(LocalDate.parse(StringUtils.strip(xpath.valueOf(DATE_PATH))));
        // The stripped code is looked up in the repository, so the org unit is a stored
        // institution rather than the raw code.
        core.setBasicOrgUnit(institutions.findOneByCode(StringUtils.strip(xpath.valueOf(INSTITUTION_CODE_PATH))));
        tmd.setCore(core);
        
        return tmd;
    }

    // each node holds a name in the form "surname, first name", or a surname alone
    private static List<Person> persons(final List<Node> ns) {
        List<Person> ps = new ArrayList<>(ns.size());
        for (Node node : ns) {
            // The text is split at the first comma only. The part after it becomes the first
            // constructor argument and the part before it the second. For example, "Doe, John,
            // Paul" gives "John, Paul" and "Doe". With no comma, the first argument is null.
            String[] parts = node.getText().split(",", 2);
            ps.add(new Person(parts.length > 1 ? StringUtils.strip(parts[1]) : null, StringUtils.strip(parts[0])));
        }
        
        return ps;
    }

    private static String path(String element, String qualifier) {
        return NS_PREFIX + ":field[@element='" + element + "' and @qualifier='" + qualifier + "']";
    }
}
