/*
 * Tests ThesisExtractor by feeding it zip archives built in memory and unpacking them into a fresh
 * temporary directory. The happy path runs the extracted files through the real ThesisComposer and
 * compares the result with a direct conversion of the same metadata. It also counts the unpacked
 * files. The error tests add junk before the zip data or set a size limit of 2 bytes, and each
 * expects DepositException.
 */
package pl.edu.sybeto.crpd.deposit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.io.Files;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.SequenceInputStream;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
public class ThesisExtractorTest {
	
	@Autowired
	private Jaxb2Marshaller thesisMetadataMarshaller;
	
	@Autowired
	private ThesisExtractor thesisExtractor;
	
	@Autowired
	private ThesisComposer thesisComposer;
	
	@Autowired
	private ThesisMetadataConverter thesisMetadataConverter;
	
	private File tempDir;
	private DepositRequestThesisMetadata depositThesisMetadata = TestDepositThesisMetadataFactory.createTestThesisMetadata();
	private Institution institution = TestInstitutionFactory.createInstitution("ICM", true, "123");
	
	@Before
	public void setUp() throws IOException
	{
		tempDir = Files.createTempDir();
	}
	
	@After
	public void clean() throws IOException
	{
		FileUtils.deleteDirectory(tempDir);
	}

	@Test
	public void testExtract_OK() throws IOException
	{
		//given
    	assertFalse(new File(tempDir,"thesisMetadata.xml").exists());
    	// A single content entry, which the final file count checks against.
    	int numberOfContentFiles = 1;
    	// The try-with-resources closes the stream even when extraction throws; the 2000-byte
    	// limit is large enough for this small archive.
    	try(InputStream inputStream = createInputStream(depositThesisMetadata, "thesisMetadata.xml", numberOfContentFiles))
    	{
    		//when
    		thesisExtractor.extractThesisData(inputStream, 2000l, tempDir);
    	}
    	//then
    	assertTrue(new File(tempDir,"thesisMetadata.xml").exists());
    	
    	// Reads the extracted directory back through the composer, so this tests the whole path
    	// from zip to unzip to unmarshal to convert.
    	ThesisMetadata thesisMetadataFromStream = thesisComposer.composeThesisMetadata(tempDir, institution, "externalId");
		ThesisMetadata thesisMetadataExpected = thesisMetadataConverter.convert(depositThesisMetadata, institution, "externalId");

		assertEquals(thesisMetadataExpected, thesisMetadataFromStream);
		// The defence date is compared on its own as well, so it is checked directly and not only
		// through ThesisMetadata.equals.
		assertEquals(thesisMetadataExpected.getCore().getDefenceDate(), thesisMetadataFromStream.getCore().getDefenceDate());
		
		// listFiles with a null filter and recursion counts every file under tempDir, so one
		// content entry plus the metadata gives 2, and 2 - 1 matches numberOfContentFiles.
		assertEquals(numberOfContentFiles, FileUtils.listFiles(tempDir, null, true).size()-1);//minus metadata file
	}

    @Test(expected=DepositException.class)
	public void testExtract_ERR_NotZipContent() throws IOException
	{
		//given
    	assertFalse(new File(tempDir,"thesisMetadata.xml").exists());
    	int numberOfContentFiles = 1;
    	String corruptedBeginning = "corrupted beginning";
    	// Prepending plain text moves the zip signature away from the start of the stream, so the
    	// extractor must not read the data as a valid archive.
    	try(InputStream inputStream = new SequenceInputStream(
    			new ByteArrayInputStream(corruptedBeginning.getBytes()),
    			createInputStream(depositThesisMetadata, "thesisMetadata.xml", numberOfContentFiles)))
    	{
    		//when
    		thesisExtractor.extractThesisData(inputStream, 2000l, tempDir);
    	}
	}
    
    @Test(expected=DepositException.class)
	public void testExtract_ERR_TooBigContent() throws IOException
	{
		//given
    	assertFalse(new File(tempDir,"thesisMetadata.xml").exists());
    	int numberOfContentFiles = 1;
    	try(InputStream inputStream = createInputStream(depositThesisMetadata, "thesisMetadata.xml", numberOfContentFiles))
    	{
    		//when
    		thesisExtractor.extractThesisData(inputStream, 2l, tempDir);
    	}
    }
    
	// Builds a complete zip archive in memory and returns it as a stream that the caller must
	// close. Content entries come first and the metadata entry comes last under the given name.
	private InputStream createInputStream(DepositRequestThesisMetadata depositThesisMetadata, String thesisMetadataFileName, int numberOfContentFiles) throws IOException {
		InputStream stream;
		try(ByteArrayOutputStream byteout = new ByteArrayOutputStream();
			ZipOutputStream zipout = new ZipOutputStream(byteout))
		{
			// Closing this writer also closes zipout, which completes the archive before byteout
			// is read below.
			try(Writer writer = new OutputStreamWriter(zipout))
			{
				for(int i=0;i<numberOfContentFiles;i++){
		    		zipout.putNextEntry(new ZipEntry("thesisContent_"+i+".txt"));
		    		// The writer buffers characters, so flush pushes them into the current entry;
		    		// without it the text could land in the next entry.
		    		writer.write("thesis content "+i);
		    		writer.flush();
		    	}
				zipout.putNextEntry(new ZipEntry(thesisMetadataFileName));
				// The marshaller writes straight to zipout, so the XML bytes go into the metadata
				// entry opened just above.
				thesisMetadataMarshaller.marshal(depositThesisMetadata, new StreamResult(zipout));
			}
			// By this point the inner try has closed the writer and so finished the archive;
			// reading byteout earlier would give an incomplete zip.
			stream = new ByteArrayInputStream(byteout.toByteArray());
		}
		return stream;
	}
    
}
