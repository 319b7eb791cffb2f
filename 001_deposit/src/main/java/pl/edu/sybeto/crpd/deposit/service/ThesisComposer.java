package pl.edu.sybeto.crpd.deposit.service;

import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_INCORRECT_XML_FORMAT;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_NO_SUBDIRECTORIES_ALLOWED;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_NO_THESIS_METADATA_FILE;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_THESIS_CONTENT_FILES_MISSING;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;

import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.oxm.XmlMappingException;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.deposit.DepositException;
import pl.edu.sybeto.crpd.deposit.DepositRequestThesisMetadata;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;

/**
 * Converts the thesis content as files and directories in a directory
 * to a model of the {@link ThesisMetadata} object.
 * Thesis metadata is read from a metadata descriptor file with well known path/name 
 * and parsed. 
 * Thesis content files are found in the provided directory (verified).  
 */
@Service("thesisComposer")
class ThesisComposer {

	/**
	 * This is the fixed name of the descriptor at the top of the extracted directory. It is
	 * excluded from the content files.
	 */
	public static final String METADATA_FILE_NAME = "thesisMetadata.xml";

	private ThesisMetadataConverter thesisMetadataConverter;

	private Jaxb2Marshaller thesisMetadataMarshaller;
	
    /**
     * Compose the {@link ThesisMetadata} entity by given metadata file describing 
     * the thesis and additional data 
     * eventually provided outside the whole submitted (source) thesis data (id, institution). 
     * The default relative path/name of the thesis metadata file is
     * {@value #METADATA_FILE_NAME}.
     */
    ThesisMetadata composeThesisMetadata(File tempDir, Institution institution, String thesisExternalId) throws DepositException, IOException {

        File metadataFile = new File(tempDir, METADATA_FILE_NAME);
        // Only a descriptor at the top level is found here, not one inside a subdirectory.
        if (!metadataFile.exists()) {
            throw new DepositException(ERROR_NO_THESIS_METADATA_FILE, METADATA_FILE_NAME);
        }

        try {
            return extractThesisMetadata(metadataFile, institution, thesisExternalId);
        } catch (XmlMappingException xmle) {
            throw new DepositException(ERROR_INCORRECT_XML_FORMAT, xmle.getMessage());
        }
    }
    
    /**
     * Verify the extracted thesis content to consist of simple files in given directory. 
     * Return a collection of the content files. 
     */
    Collection<File> findContentFiles(File tempDir) throws DepositException {
        String[] subdirectories = tempDir.list(DirectoryFileFilter.INSTANCE);
        // Only flat archives are accepted. Any directory, even an empty one, rejects the deposit.
        if (subdirectories.length > 0) {
            throw new DepositException(ERROR_NO_SUBDIRECTORIES_ALLOWED, "");
        }
        Collection<File> contentFiles = FileUtils.listFiles(tempDir, 
                new NotFileFilter(new RegexFileFilter("^\\Q" + METADATA_FILE_NAME + "\\E$")), 
                null);
        // An archive holding only the descriptor is rejected.
        if (contentFiles.size() == 0) {
            throw new DepositException(ERROR_THESIS_CONTENT_FILES_MISSING, "");
        }
        return contentFiles;
    }
	    
    private ThesisMetadata extractThesisMetadata(final File metadataFile, Institution basicOrgUnit, final String thesisExternalId) throws IOException, XmlMappingException {

        DepositRequestThesisMetadata depositThesisMetadata;
        // The stream is closed as soon as unmarshalling ends, before conversion.
        try (FileInputStream fileInputStream = new FileInputStream(metadataFile)) {
            depositThesisMetadata = (DepositRequestThesisMetadata) thesisMetadataMarshaller
                    .unmarshal(new StreamSource(fileInputStream));
        }
        return thesisMetadataConverter.convert(depositThesisMetadata, basicOrgUnit, thesisExternalId);
    }

    
    @Autowired
    public void setThesisMetadataConverter(ThesisMetadataConverter thesisMetadataConverter) {
        this.thesisMetadataConverter = thesisMetadataConverter;
    }

    @Autowired
    public void setThesisMetadataMarshaller(Jaxb2Marshaller thesisMetadataMarshaller) {
        this.thesisMetadataMarshaller = thesisMetadataMarshaller;
    }
   

    
}
