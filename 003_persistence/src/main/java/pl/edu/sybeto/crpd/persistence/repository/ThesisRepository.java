package pl.edu.sybeto.crpd.persistence.repository;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;

/**
 * Persist thesis metadata and content files.
 */
public interface ThesisRepository {

    /**
     * Persist all thesis data exactly as given. Overwrite old data if needed (identified by
     * {@link ThesisMetadata#getExternalId()}). Old content files are archived.
     *
     * @param userCtx
     *            information about user (ip and username) that will be stored in the thesis deposit request
     */
    void saveOrUpdateThesis(ThesisMetadata thesisMetadata, Collection<File> thesisContentFiles, UserContext userCtx)
            throws IOException;

    /**
     * Persist thesis metadata and content files. Overwrites old thesis metadata and adds new thesis content files. Old
     * content files stay, except those given in contentFilesToDelete, which are archived.
     *
     * newThesisContentFiles and contentFilesToDelete cannot intersect
     *
     * @param userCtx
     *            information about user (ip and username) that will be stored in the thesis deposit request
     */
    void saveOrUpdateThesis(ThesisMetadata newThesisMetadata, Collection<File> newThesisContentFiles,
            Collection<ContentFile> contentFilesToDelete, UserContext userCtx) throws IOException;

}
