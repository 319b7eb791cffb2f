package pl.edu.sybeto.crpd.deposit.service;

import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_EMPTY_THESIS_DATA;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_NOT_ZIP;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import org.apache.commons.io.IOUtils;

import pl.edu.sybeto.crpd.deposit.DepositException;

/**
 * Stream which content is checked to determine if it is a non-empty, 
 * zip file to further processing. The {@link DepositException} is thrown if the 
 * conditions are not met.
 * <p>
 * Implementation class, not intended to be used directly. 
 *
 */
class DepositInputStream extends InputStream {
    private InputStream inputStream;
    
    DepositInputStream(InputStream inputStream) throws DepositException, IOException {

        // Four bytes of pushback capacity is enough to return the whole zip signature after it has
        // been peeked.
        PushbackInputStream pushbackInputStream = new PushbackInputStream(inputStream, 4);
        // The emptiness check runs first, so empty input is reported as empty rather than as
        // non-zip content.
        checkNotEmpty(pushbackInputStream);
        checkZipContent(pushbackInputStream);
        // Reading resumes from the pushback stream, so the consumer receives the peeked bytes
        // again.
        this.inputStream = pushbackInputStream;
    }

    /** 
     * @return the next byte read from the underlying stream.
     */
    @Override
    public int read() throws IOException {
        return inputStream.read();
    }
    
    /**
     * Peek the first 4 bytes to determine if the content is a zip content and throw a DepositException if not.
     */
    private void checkZipContent(PushbackInputStream pushbackInputStream) throws IOException, DepositException {
        byte[] signature = new byte[4]; 
        IOUtils.read(pushbackInputStream, signature);
        if (!ZipUtils.isZipSignature(signature)) {
            throw new DepositException(ERROR_NOT_ZIP, "");
        }
        pushbackInputStream.unread(signature);
    }
    
    /**
     * Peek the first byte to determine if the content is not empty and throw a DepositException if empty.
     */
    private void checkNotEmpty(PushbackInputStream pushback) throws IOException, DepositException {
        int b;
        if ((b = pushback.read()) == -1) {
            throw new DepositException(ERROR_EMPTY_THESIS_DATA, "");
        }
        pushback.unread(b);
    }
    
}
