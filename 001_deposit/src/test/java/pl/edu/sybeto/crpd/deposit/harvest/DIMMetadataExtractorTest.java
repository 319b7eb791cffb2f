/*
 * Runs the DIM metadata extractor against a DIM XML element built in memory and checks the thesis
 * metadata it produces. The institution repository is a Mockito mock injected into the extractor,
 * so department lookups by code never touch a database. One test checks that the author,
 * supervisors, reviewers, external id, date, title and the department with its parent university
 * are mapped. The other test breaks the defence date to check that an impossible date is rejected.
 */
package pl.edu.sybeto.crpd.deposit.harvest;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.when;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.SimpleInstitution;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;

@RunWith(MockitoJUnitRunner.class)
public class DIMMetadataExtractorTest {

	private static final String AUTHOR_GIVEN_NAME = "MM";
	private static final String AUTHOR_FAMILY_NAME = "NN";
	private static final String THESIS_TITLE = "Tytuł pracy";
	private static final String DEFENCE_DATE = "2013-01-12";
	private static final String EXT_ID = "42";

	/**
	 * Each element in the test document is created in this namespace, so the extractor must match
	 * names that carry the DIM namespace.
	 */
	private static final Namespace DIM_NS = DocumentHelper.createNamespace("dim",
			"http://www.dspace.org/xmlns/dspace/dim");
	
	@Mock
	private InstitutionRepository repo;
	
	@InjectMocks
	private DIMMetadataExtractor extractor;
	
	@Before
	public void prepareMock(){
		// Every code lookup returns the same department, so the name asserts can check only against
		// mockDepartment() names.
		when(repo.findOneByCode(anyString())).thenReturn(mockDepartment());
	}

	@Test
	public final void extractsThesisMetadata() {
		// The input also holds an alternative title and an unrelated "ignore" field; the counts
		// below show they are not taken as authors, supervisors or reviewers.
		final ThesisMetadata md = extractor.extractMetadata(dimElement());

		//author
		assertEquals(1, md.getCore().getAuthors().size());
		// The author text is "NN, MM", so the extractor must split on the comma, with the family
		// name first and the given names after it.
		assertEquals(AUTHOR_GIVEN_NAME, md.getCore().getAuthors().get(0).getFirstNames());
		assertEquals(AUTHOR_FAMILY_NAME, md.getCore().getAuthors().get(0).getLastName());
		//supervisors
		assertEquals(2, md.getCore().getSupervisors().size());
		//reviewers
		assertEquals(3, md.getCore().getReviewers().size());
		//other fields
		assertEquals(EXT_ID, md.getExternalId());
		// The LocalDate-style toString of the parsed date must give back the same ISO text,
		// "2013-01-12".
		assertEquals(DEFENCE_DATE, md.getCore().getDefenceDate().toString());
		assertEquals(THESIS_TITLE, md.getCore().getTitle());
		// mockDepartment() builds a new object on each call, so only the names are compared, not
		// the object identity.
		assertEquals(mockDepartment().getName(), md.getCore().getBasicOrgUnit().getName());
		assertEquals(mockDepartment().getParentInstitution().getName(), md.getCore().getUniversity().getName());
		
	}

	/**
	 * "2013-06-31" has the right format, but June has only 30 days, so parsing must fail with
	 * IllegalArgumentException rather than roll over to July 1.
	 */
	@Test(expected = IllegalArgumentException.class)
	public final void rejectsADefenceDateThatIsNoDate() {
		final Element dim = dimElement();
		// the last field of dimElement() is date.defence
		dim.elements().get(dim.elements().size() - 1).setText("2013-06-31");
		extractor.extractMetadata(dim);
	}

	/**
	 * Field order matters: rejectsADefenceDateThatIsNoDate edits the last child and expects it to
	 * be the defence date.
	 */
	private static Element dimElement() {
		final Element dim = DocumentHelper.createElement(DocumentHelper.createQName("dim", DIM_NS));
		dim.add(field("type", "info:eu-repo/semantics/masterThesis"));
		dim.add(field("identifier", "apd", EXT_ID));
		dim.add(field("title", THESIS_TITLE));
		dim.add(field("title", "alternative", "Inny tytuł pracy"));
		dim.add(field("contributor", "author", AUTHOR_FAMILY_NAME + ", " + AUTHOR_GIVEN_NAME));
		dim.add(field("contributor", "advisor", "XX, YY"));
		// A second advisor with a suffix before the comma, which brings the supervisor count to
		// the expected 2.
		dim.add(field("contributor", "advisor", "XX Jr., YY"));
		dim.add(field("ignore", "qualified", "yadda yadda yadda"));
		dim.add(field("contributor", "reviewer", "MM-DD, JJ"));
		dim.add(field("contributor", "reviewer", "QQ-KK, MM"));
		dim.add(field("contributor", "reviewer", "QM, MQ"));
		dim.add(field("contributor", "department", "Wydział MIM"));
		// The code "UNIV/MIM" is what reaches repo.findOneByCode; the mock returns the same
		// department for any code.
		dim.add(field("contributor", "departmentbycode", "UNIV/MIM"));
		dim.add(field("date", "defence", DEFENCE_DATE));
		return dim;
	}

	/**
	 * Builds a DSpace-style field element in the "dc" schema, with the element and qualifier
	 * attributes and the text as its content.
	 */
	private static Element field(final String element, final String qualifier, final String text) {
		return DocumentHelper.createElement(DocumentHelper.createQName("field", DIM_NS))
				.addAttribute("mdschema", "dc").addAttribute("element", element)
				.addAttribute("qualifier", qualifier).addText(text);
	}

	/**
	 * Unqualified form, used for fields such as plain type and title.
	 */
	private static Element field(final String element, final String text) {
		return field(element, null, text);
	}
	
	/**
	 * The department is marked as a basic org unit, and its parent holds the university name that
	 * the extractor must expose as getUniversity().
	 */
	private static Institution mockDepartment(){
		Institution inst = new Institution();
		inst.setBasicOrgUnit(true);
		inst.setName("Jednostka podstawowa");
		SimpleInstitution univ = new SimpleInstitution();
		univ.setName("Uczelnia Wyższa");
		inst.setParentInstitution(univ);
		return inst;
	}
}
