/*
 * Saves a thesis as one sequence of steps covering its metadata, its content files and a deposit
 * request that records what was submitted and by whom. Both public methods funnel into the private
 * saveOrUpdateThesis and differ only in whether every current file is archived or only the listed
 * ones. The order is fixed: reuse any existing metadata with the same external id, save the
 * deposit request, save the metadata as PENDING, archive, store the new files, fill the request
 * from the stored files and mark it COMMITTED, then commit the metadata. Files are only archived
 * here, never removed.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.CommitState;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.ThesisDepositRequest;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.service.ContentFileUtils;

@Service("thesisRepository")
public class ThesisRepositoryImpl implements ThesisRepository {

    @Autowired
    private ThesisMetadataRepository thesisMetadataRepository;

    @Autowired
    private ThesisContentRepository thesisContentRepository;

    @Autowired
    private ThesisDepositRequestFactory thesisDepositRequestFactory;

    @Autowired
    private ThesisDepositRequestRepository thesisDepositRequestRepository;

    @Override
    public void saveOrUpdateThesis(ThesisMetadata thesisMetadata, Collection<File> thesisContentFiles,
            UserContext userCtx) throws IOException {
        // Replace-all mode: there is no delete list, and every currently active file is archived.
        saveOrUpdateThesis(thesisMetadata, thesisContentFiles, null, true, userCtx);
    }

    @Override
    public void saveOrUpdateThesis(ThesisMetadata thesisMetadata, Collection<File> newThesisContentFiles,
            Collection<ContentFile> contentFilesToDelete, UserContext userCtx) throws IOException {
        // Incremental mode: only files in contentFilesToDelete are archived, and the other active
        // files are kept.
        saveOrUpdateThesis(thesisMetadata, newThesisContentFiles, contentFilesToDelete, false, userCtx);
    }

    /*
     * Utils
     */

    /**
     * If thesis with the same external id exists within the same institution then overwrite the old one and return
     * it. The id and version of the old one are kept.
     */
    private ThesisMetadata overwriteOldIfExists(ThesisMetadata newThesisMetadata) {
        // Matches on the institution of the new metadata's org unit plus the external id, so the
        // same external id in two institutions gives two separate theses.
        ThesisMetadata existingThesisMetadata = thesisMetadataRepository
                .findOneByCoreBasicOrgUnitInstitutionIdAndExternalId(newThesisMetadata.getCore().getBasicOrgUnit()
                        .getInstitutionId(), newThesisMetadata.getExternalId());
        if (existingThesisMetadata == null) {
            return newThesisMetadata;
        }
        // Every property except id and version is copied onto the stored metadata, so the later
        // save updates that document instead of inserting a second one, and its version stays as
        // loaded.
        BeanUtils.copyProperties(newThesisMetadata, existingThesisMetadata, new String[] { "version", "id" });
        return existingThesisMetadata;
    }

    /**
     * Update depositRequest with additional data after successful thesis metadata and thesis content files storage. We
     * need to update it after files storage, because until then we don't have values like file id and
     * md5 checksum.
     */
    private void updateThesisDepositRequest(ThesisDepositRequest thesisDepositRequest, ThesisMetadata thesisMetadata) {
        // The request was built before saveAsPending ran, so the metadata id is set again here
        // from the saved metadata.
        thesisDepositRequest.setThesisMetadataId(thesisMetadata.getId());

        // update contentFiles with generated additional data like checksum and file id
        // now we can't assume that each of the contentFiles has been created successfully
        List<ContentFile> storedFiles = thesisContentRepository.getActiveContentFiles(thesisMetadata.getId());
        // After archiving and storing, the active files must match the request's list in count.
        // For example, 2 kept plus 1 added gives 3 stored and 3 listed; any mismatch throws
        // IllegalStateException.
        Preconditions.checkState(storedFiles.size() == thesisDepositRequest.getContentFiles().size());

        for (ContentFile storedFile : storedFiles) {
            // Stored files are matched to request entries by filename, and a stored file whose
            // name is absent from the request fails checkNotNull.
            ContentFile contentFile = thesisDepositRequest.getContentFile(storedFile.getFilename());

            Preconditions.checkNotNull(contentFile);
            contentFile.setLength(storedFile.getLength());
            contentFile.setMd5(storedFile.getMd5());
            contentFile.setFileId(storedFile.getFileId());
            contentFile.setThesisMetadataId(storedFile.getThesisMetadataId());
            contentFile.setRequestDate(storedFile.getRequestDate());
        }

        thesisDepositRequest.setCommitState(CommitState.COMMITTED);

        // save
        thesisDepositRequestRepository.save(thesisDepositRequest);
    }

    private void saveOrUpdateThesis(ThesisMetadata thesisMetadata, Collection<File> thesisContentFilesToAdd,
            Collection<ContentFile> contentFilesToDelete, boolean deleteAllExistentContentFiles, UserContext userCtx)
            throws IOException {
        Preconditions.checkNotNull(thesisMetadata);
        // A null or empty external id is rejected because it is the key used to find existing
        // metadata.
        Preconditions.checkArgument(!StringUtils.isEmpty(thesisMetadata.getExternalId()));

        // in case thesis metadata with the given external id already exists
        // then that existing thesis metadata will be overwritten with the new one
        thesisMetadata = overwriteOldIfExists(thesisMetadata);

        // store thesis deposit request before processing files
        ThesisDepositRequest thesisDepositRequest = createAndSaveThesisDepositRequest(thesisMetadata,
                thesisContentFilesToAdd, contentFilesToDelete, deleteAllExistentContentFiles, userCtx);

        // Saving before the file steps gives new metadata the id that archiving and storing use,
        // and PENDING marks it as uncommitted until the last step.
        thesisMetadataRepository.saveAsPending(thesisMetadata);

        // Replace-all archives every active file of this thesis; otherwise only the ids taken from
        // contentFilesToDelete are archived.
        if (deleteAllExistentContentFiles) {
            thesisContentRepository.archiveContentFiles(thesisMetadata.getId());
        } else {
            thesisContentRepository.archiveContentFiles(ContentFileUtils.extractFileIds(contentFilesToDelete));
        }

        // All files of one call get the request's creation date as their request date, which ties
        // them to this deposit request.
        thesisContentRepository.storeContentFiles(thesisMetadata.getId(), thesisDepositRequest.getCreationDate(),
                thesisContentFilesToAdd);

        updateThesisDepositRequest(thesisDepositRequest, thesisMetadata);

        // commit
        thesisMetadataRepository.commit(thesisMetadata);
    }

    private ThesisDepositRequest createAndSaveThesisDepositRequest(ThesisMetadata thesisMetadata,
            Collection<File> thesisContentFilesToAdd, Collection<ContentFile> contentFilesToDelete,
            boolean deleteAllExistentContentFiles, UserContext userCtx) {
        List<ContentFile> contentFiles = calcContentFiles(thesisMetadata, thesisContentFilesToAdd, contentFilesToDelete,
                deleteAllExistentContentFiles);

        ThesisDepositRequest thesisDepositRequest = thesisDepositRequestFactory.createThesisDepositRequest(
                thesisMetadata, contentFiles, userCtx);

        // Saved before any file is touched, so a request record exists even if a later step
        // throws.
        thesisDepositRequestRepository.save(thesisDepositRequest);

        return thesisDepositRequest;
    }

    private List<ContentFile> calcContentFiles(ThesisMetadata thesisMetadata, Collection<File> thesisContentFilesToAdd,
            Collection<ContentFile> contentFilesToDelete, boolean deleteAllExistentContentFiles) {
        List<ContentFile> remainingContentFiles = Lists.newArrayList();

        // For a new thesis or in replace-all mode only the added files count; otherwise the active
        // files minus those to delete are kept, which relies on ContentFile equality. Example:
        // active a.pdf and b.pdf, delete b.pdf, add c.pdf gives c.pdf then a.pdf.
        if (!deleteAllExistentContentFiles && !thesisMetadata.isNewObject()) {
            remainingContentFiles = thesisContentRepository.getActiveContentFiles(thesisMetadata.getId());
            remainingContentFiles.removeAll(contentFilesToDelete);
        }

        return mergeContentFiles(thesisContentFilesToAdd, remainingContentFiles);
    }

    private List<ContentFile> mergeContentFiles(Collection<File> newContentFiles,
            Collection<ContentFile> oldContentFiles) {
        // New files come first, followed by the kept ones.
        List<ContentFile> contentFiles = ContentFileUtils.convertToContentFiles(newContentFiles);
        contentFiles.addAll(oldContentFiles);
        return contentFiles;
    }
}
