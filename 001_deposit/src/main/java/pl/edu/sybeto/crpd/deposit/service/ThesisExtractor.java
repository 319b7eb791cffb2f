package pl.edu.sybeto.crpd.deposit.service;

import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_MAX_SIZE_EXCEEDED;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.util.LimitedInputStream;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.deposit.DepositException;

/**
 * Extracts and shallow validates the thesis data (content and metadata). 
 * Thesis data arrives via a zip stream, and must be extracted according 
 * to size limits.
 */
@Service("depositThesisStreamExtractor")
class ThesisExtractor {

    /**
     * Extract thesis data from an input stream and check its size. Given limit apply to a raw content size.
     * Return The directory where the content was extracted.  
     */
    File extractThesisData(InputStream inputStream, long thesisContentMaxSize, File directory) 
            throws DepositException, IOException {

        // Constructing this stream already reads ahead to check for emptiness and the zip
        // signature. Both checks fail before anything is unpacked.
        try (DepositInputStream depositInputStream = new DepositInputStream(inputStream)) {

            // The limit counts the compressed bytes read from the request, not the size of the
            // unpacked files.
            try (LimitedInputStream limitedInputStream = limitInputStream(depositInputStream,
                    thesisContentMaxSize)) {

                ZipUtils.unzipToDirectory(directory, limitedInputStream);
            }
        }
        return directory;
    }

    private LimitedInputStream limitInputStream(InputStream thesisContentInputStream, long maxSize) {
        return new LimitedInputStream(thesisContentInputStream, maxSize) {
            // This is overridden so that exceeding the limit surfaces as DepositException, the
            // same error DepositService raises for an oversize declared length.
            @Override
            protected void raiseError(long pSizeMax, long pCount) throws IOException {
                throw new DepositException(ERROR_MAX_SIZE_EXCEEDED, "" + pSizeMax);
            }            
        };
    }
    
}
