/*
 * Unit-tests DepositService with its extractor, composer and repository replaced by Mockito mocks,
 * wired in through setters. A successful deposit must pass the stream and size limit to the
 * extractor and hand one temp directory to both composer calls. It must then save the composed
 * metadata and content files with the user context and delete that directory afterwards. The other
 * tests check that a declared size over the limit, or an institution that is not a basic org unit,
 * makes the deposit fail.
 */
package pl.edu.sybeto.crpd.deposit.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyZeroInteractions;
import static org.mockito.Mockito.when;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import pl.edu.sybeto.crpd.deposit.DepositException;
import pl.edu.sybeto.crpd.deposit.util.TestInstitutionFactory;
import pl.edu.sybeto.crpd.deposit.util.TestThesisMetadataFactory;
import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.ThesisRepository;

public class DepositServiceTest {

	/**
	 * Fields are set up in their initializers, and JUnit makes a new test instance for each test
	 * method, so each test gets fresh mocks and a fresh institution.
	 */
	private DepositService depositService = new DepositService();
	private ThesisRepository thesisRepository = mock(ThesisRepository.class);
	private ThesisExtractor depositThesisStreamExtractor = mock(ThesisExtractor.class);
	private ThesisComposer thesisComposer = mock(ThesisComposer.class);
	private String institutionCode = "WARUNIV";
	private String thesisExternalId = "X123";
	/**
	 * The upload limit; the tests declare content lengths of 999, 1001 and 1000 against it.
	 */
	private long thesisContentMaxSize = 1000l;
    private UserContext userContext = new UserContext("21212lk2", "203.0.113.33");
	
	private Institution institution = TestInstitutionFactory.createInstitution("Warsaw University", true, "12");
	private ThesisMetadata thesisMetadata = TestThesisMetadataFactory.createTestThesisMetadata();
	private Collection<File> contentFiles = Lists.newArrayList(new File("content.pdf"), new File("image.jpg"));

	@Before
	public void setUp() throws IOException
	{
		institution.setCode(institutionCode);
		depositService.setThesisExtractor(depositThesisStreamExtractor);
		depositService.setThesisComposer(thesisComposer);
		// The stub matches only this institution and external id, so a service that passed
		// anything else to the composer would get null metadata.
		when(thesisComposer.composeThesisMetadata(any(File.class), eq(institution), eq(thesisExternalId)))
				.thenReturn(thesisMetadata);
		when(thesisComposer.findContentFiles(any(File.class))).thenReturn(contentFiles);
		depositService.setThesisRepository(thesisRepository);
		depositService.setThesisContentMaxUploadSize(thesisContentMaxSize);
	}

	
	/**
	 * The declared length is one below the limit, so the size check passes even though the stream
	 * holds just 4 bytes.
	 */
	@Test
	public void depositThesisOK() throws IOException
	{
		//given
		InputStream thesisContentInputStream = new ByteArrayInputStream(new byte[4]);
		//when
		depositService.depositThesis(institution, thesisExternalId, thesisContentInputStream, depositService.getThesisContentMaxUploadSize()-1, userContext);
		//then
		//verify extractor call
		ArgumentCaptor<File> tempDir = ArgumentCaptor.forClass(File.class);
		// The captor records the temp directory the service created, so the later checks can
		// require that the composer calls use that same directory.
		verify(depositThesisStreamExtractor).extractThesisData(eq(thesisContentInputStream), eq(thesisContentMaxSize), tempDir.capture());
		//verify composer call
		verify(thesisComposer).composeThesisMetadata(eq(tempDir.getValue()), eq(institution), eq(thesisExternalId));
		verify(thesisComposer).findContentFiles(eq(tempDir.getValue()));
		//verify repository call
		verify(thesisRepository).saveOrUpdateThesis(eq(thesisMetadata), eq(contentFiles), eq(userContext));
		//verify temporary thesis files removed
		assertFalse(tempDir.getValue().exists());
	}
	

	/**
	 * Declaring 1001 bytes against a limit of 1000 must fail before anything is read.
	 */
	@Test(expected=DepositException.class)
	public void depositThesis_ERR_contentLengthToBig() throws IOException
	{
		//given
		InputStream thesisContentInputStream = new ByteArrayInputStream(new byte[4]);
		//when
		depositService.depositThesis(institution, thesisExternalId, thesisContentInputStream, depositService.getThesisContentMaxUploadSize()+1, userContext);
	}
	
	@Test
	public void depositThesis_ERR_noBasicOrgUnit() throws IOException
	{
		//given
		InputStream thesisContentInputStream = new ByteArrayInputStream(new byte[4]);
		// Turns the institution into a unit that is not a basic org unit; this test expects the
		// deposit to fail.
		institution.setBasicOrgUnit(false);
		//when
		try{
			depositService.depositThesis(institution, thesisExternalId, thesisContentInputStream, depositService.getThesisContentMaxUploadSize(), userContext);
		} catch (Exception de){
            // Whatever exception is thrown, no collaborator may have been called, so the check
            // must come before extraction.
            verifyZeroInteractions(depositThesisStreamExtractor, thesisComposer, thesisRepository);
			return;
		}
		// Reached only when depositThesis returned normally, which this test treats as a failure.
		fail();
	}
	
}
