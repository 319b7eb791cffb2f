package pl.edu.sybeto.crpd.persistence.repository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import pl.edu.sybeto.crpd.persistence.model.ContentFile;

/**
 * Content files of theses, kept either active or archived.
 */
public interface ThesisContentRepository {

    /**
     * Store content file for thesis.
     * 
     * @param thesisMetadataId
     *            thesis to store content file
     * @param requestDate
     *            deposit request date time
     * @param contentFile
     *            content file
     */
    public void storeContentFile(String thesisMetadataId, Date requestDate, File contentFile) throws IOException;

    /**
     * Store content files for thesis.
     * 
     * @param thesisMetadataId
     *            thesis to store content file
     * @param requestDate
     *            deposit request date time
     * @param contentFiles
     *            content files list
     */
    public void storeContentFiles(String thesisMetadataId, Date requestDate, Collection<File> contentFiles) throws IOException;

    /**
     * Delete content of the thesis.
     */
    public void deleteContentFiles(String thesisMetadataId) throws IOException;

    /**
     * Delete the content files with the given ids.
     */
    public void deleteContentFiles(Collection<String> fileIds);

    /**
     * Archive content files.
     * 
     * @param thesisMetadataId
     *            thesis to unpublish content file
     */
    public void archiveContentFiles(String thesisMetadataId);

    /**
     * Archive the content files with the given ids.
     * 
     * @param fileIds
     *            content files to unpublish
     */
    public void archiveContentFiles(Collection<String> fileIds);

    /**
     * Active and archived files are listed separately by thesis id.
     */
    List<ContentFile> getActiveContentFiles(String thesisId);

    List<ContentFile> getArchivedContentFiles(String thesisId);

    /**
     * Keyed by thesis metadata id, while the lookup below takes a thesis id.
     */
    ContentFile getContentFileFromThesisMetadata(String thesisMetadataId, String contentFileId);

    ContentFile getActiveContentFile(String thesisId, String filename);

    ContentFile getContentFile(String id);

    InputStream getInputStream(String contentFileId);

    /**
     * Write content file to output stream
     * 
     * @param contentFileId
     *            content file identifier
     * @param outputStream
     *            output stream where file content shall be written
     */
    public void write(String contentFileId, OutputStream outputStream) throws IOException;

    /**
     * Callback for processFiles, which passes each content file to process.
     */
    public interface ContentFileHandler {

        void process(ContentFile file);

        void finish();

    }

    void processFiles(ContentFileHandler handler);
}
