package pl.edu.sybeto.crpd.deposit.service;

import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_MAX_SIZE_EXCEEDED;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.deposit.DepositException;
import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.ThesisRepository;

/**
 * Implements thesis unzipping, converting to the backend model format,  
 * saving the thesis content and other related actions.
 * <p>
 * The unzipped thesis data is persisted in the {@link ThesisRepository} along with the data 
 * encoded in the thesis metadata. 
 * 
 */
@Service("depositService")
public class DepositService {
    
    private ThesisRepository thesisRepository;

    private ThesisExtractor thesisExtractor;

    private ThesisComposer thesisComposer;

    /**
     * The default is 3 * 1024 * 1024 = 3145728 bytes; the configured
     * deposit.thesisContentMaxUploadSize value replaces it.
     */
    private long thesisContentMaxUploadSize = 3 * 1024 * 1024;		//3MB
    
    /**
     * Parse and save the thesis content. 
     * Thesis data is extracted from a given zip stream and given size limits. 
     * Thesis metadata is read from a file with well known path/name and parsed. 
     * Finally, the thesis content and metadata goes to the {@link ThesisRepository}. 
     * <p>
     * Given id of the thesis is added to the parsed metadata.
     */
    public void depositThesis(Institution institution, String thesisExternalId, InputStream thesisDataInputStream, Long contentLength, UserContext userCtx) throws IOException, DepositException {
        Preconditions.checkNotNull(institution);
        Preconditions.checkArgument(institution.isBasicOrgUnit());
        // A declared oversize length is rejected before any temporary directory is created. A null
        // length skips this check and leaves only the limit applied during extraction.
        checkContentLength(contentLength);
        // Each deposit is unpacked into its own fresh directory.
        File tempDir = Files.createTempDir();
        try {
            //extract
            thesisExtractor.extractThesisData(thesisDataInputStream, thesisContentMaxUploadSize, tempDir);
            //compose
            ThesisMetadata thesisMetadata = thesisComposer.composeThesisMetadata(tempDir, institution, thesisExternalId);
            // Content files are looked up only after the metadata is parsed, so a missing or
            // malformed descriptor fails first.
            Collection<File> contentFiles = thesisComposer.findContentFiles(tempDir);
            //persist
            thesisRepository.saveOrUpdateThesis(thesisMetadata, contentFiles, userCtx);
        } finally {
            // This runs on success and failure alike, so no extracted files outlive the call.
            FileUtils.deleteDirectory(tempDir);            
        }
    }

    private void checkContentLength(Long contentLength) {
        // The comparison is strict: a length exactly equal to the limit passes.
        if (contentLength != null && contentLength > thesisContentMaxUploadSize) {
            throwMaxSizeExceededException(thesisContentMaxUploadSize);
        }
    }

    /**
     * DepositException is thrown here without a throws clause, so it is unchecked. The limit is
     * reported in bytes, e.g. "3145728B".
     */
    private void throwMaxSizeExceededException(long pSizeMax) {
        throw new DepositException(ERROR_MAX_SIZE_EXCEEDED, 
        	    "" + pSizeMax + "B");
    }

    public long getThesisContentMaxUploadSize() {
        return thesisContentMaxUploadSize;
    }

    @Value("${deposit.thesisContentMaxUploadSize}")
    public void setThesisContentMaxUploadSize(long thesisContentMaxUploadSize) {
        this.thesisContentMaxUploadSize = thesisContentMaxUploadSize;
    }
    
    @Autowired
    public void setThesisRepository(ThesisRepository thesisRepository) {
        this.thesisRepository = thesisRepository;
    }

    @Autowired
    public void setThesisExtractor(ThesisExtractor thesisExtractor) {
        this.thesisExtractor = thesisExtractor;
    }

    @Autowired
    public void setThesisComposer(ThesisComposer thesisComposer) {
        this.thesisComposer = thesisComposer;
    }
    
    
}
