/*
 * Tests ThesisComposer against real beans from the deposit test Spring context, using a fresh
 * temporary directory for each test. createThesis marshals a test deposit metadata object to an
 * XML file in that directory and writes a chosen number of text content files next to it. The
 * composed metadata is compared with what ThesisMetadataConverter gives for the same input. The
 * error tests cover a metadata file with the wrong name, XML that is not well-formed, and a
 * directory with no content files.
 */
package pl.edu.sybeto.crpd.deposit.service;

import static org.junit.Assert.assertEquals;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import pl.edu.sybeto.crpd.deposit.DepositException;
import pl.edu.sybeto.crpd.deposit.DepositRequestThesisMetadata;
import pl.edu.sybeto.crpd.deposit.DepositTestConfiguration;
import pl.edu.sybeto.crpd.deposit.util.TestDepositThesisMetadataFactory;
import pl.edu.sybeto.crpd.deposit.util.TestInstitutionFactory;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes={DepositTestConfiguration.class})
public class ThesisComposerTest {
	
	private File tempDir;
	private DepositRequestThesisMetadata depositThesisMetadata = TestDepositThesisMetadataFactory.createTestThesisMetadata();
	private Institution institution = TestInstitutionFactory.createInstitution("ICM", true, "123");
	
	@Autowired
	private Jaxb2Marshaller thesisMetadataMarshaller;
	
	@Autowired
	private ThesisComposer thesisComposer;
	
	@Autowired
	private ThesisMetadataConverter thesisMetadataConverter;
	
	@Before
	public void setUp() throws IOException
	{
		// Each test gets its own empty directory, which clean() deletes with all its files after
		// the test.
		tempDir = Files.createTempDir();
	}
	
	@After
	public void clean() throws IOException
	{
		FileUtils.deleteDirectory(tempDir);
	}

	@Test
	public void composeThesisMetadata_OK() throws IOException
	{
		//given
		createThesis(depositThesisMetadata, "thesisMetadata.xml", 3);
		String externalId = "123";
		//when
		ThesisMetadata thesisMetadata = thesisComposer.composeThesisMetadata(tempDir, institution, externalId);
    	//then
		ThesisMetadata thesisMetadataConv = thesisMetadataConverter.convert(depositThesisMetadata, institution, externalId);
		// The composer reads the XML from the directory, so equality with a direct conversion of
		// the same object shows that no field is lost on the marshal and unmarshal round trip.
		assertEquals(thesisMetadata, thesisMetadataConv);
	}
	
	@Test(expected=DepositException.class)
	public void composeThesisMetadata_ERR_NoThesisMetadataFile() throws IOException
	{
		//given
		createThesis(depositThesisMetadata, "wrongThesisMetadataName.xml", 3);
		//when
		String externalId = "123";
		thesisComposer.composeThesisMetadata(tempDir, institution, externalId);
	}

	@Test(expected=DepositException.class)
	public void composeThesisMetadata_ERR_ThesisMetadataInvalidFormat() throws IOException
	{
		//given
		createThesis(depositThesisMetadata, "thesisMetadata.xml", 3);
		// Appending text after the root element makes the XML not well-formed, and unmarshalling
		// it must end in DepositException.
		Files.append("Wrong tail of the thesisMetadata.xml", new File(tempDir, "thesisMetadata.xml"), Charset.forName("UTF-8"));
		//when
		thesisComposer.composeThesisMetadata(tempDir, institution, "123");
	}
	
	// Nothing is asserted; the test passes when no exception is thrown for a directory with three
	// content files.
	@Test
	public void findContentFiles_OK() throws IOException
	{
		//given
		createThesis(depositThesisMetadata, "thesisMetadata.xml", 3);
		//when
		thesisComposer.findContentFiles(tempDir);
	}
	
	// Only the metadata file is present, and it must not count as content, so the lookup must
	// fail.
	@Test(expected=DepositException.class)
	public void findContentFiles_ERR_NoContentFiles() throws IOException
	{
		//given
		createThesis(depositThesisMetadata, "thesisMetadata.xml", 0);
		//when
		thesisComposer.findContentFiles(tempDir);
	}
	
	// Overwrites any earlier file of the same name in tempDir; content files are named
	// thesisContent_<i>.txt with the text "thesis content <i>".
	private void createThesis(DepositRequestThesisMetadata depositThesisMetadata, String thesisMetadataFileName, int numberOfContentFiles) throws IOException {
		File f = new File(tempDir, thesisMetadataFileName);
		thesisMetadataMarshaller.marshal(depositThesisMetadata, new StreamResult(f));
		for(int i=0;i<numberOfContentFiles;i++){
    		f = new File(tempDir, "thesisContent_"+i+".txt");
    		try(FileWriter writer = new FileWriter(f)){
    			writer.write("thesis content "+i);
    		}
    	}
	}
}
