/*
 * Persists a ThesisForm together with its file changes, either as a new thesis or over a stored
 * one. Both public entry points turn the form into ThesisMetadata and run the edit-rights check.
 * They then pass the metadata, the new uploads and the files marked deleted to the private
 * saveThesis. That method writes the uploads into a fresh temporary directory, assigns an external
 * id when none exists, hands everything to ThesisRepository and removes the directory afterwards.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;
import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.ThesisMetadata;
import pl.edu.sybeto.crpd.persistence.repository.ThesisMetadataRepository;
import pl.edu.sybeto.crpd.persistence.repository.ThesisRepository;

@Service("thesisSaveService")
class ThesisSaveService {

    @Autowired
    private ThesisRepository thesisRepository;
    @Autowired
    private ThesisMetadataRepository thesisMetadataRepository;
    @Autowired
    private ThesisExternalIdGenerator thesisExternalIdGenerator;
    @Autowired
    private ThesisAccessDecisionVoter thesisAccessDecisionVoter;

    /**
     * Starts from a new ThesisMetadata built from the form, so the rights check sees only the
     * form's values.
     */
    public String saveThesis(ThesisForm thesisForm, UserContext userContext) throws IOException {
        ThesisMetadata thesisMetadata = ThesisFormToThesisMetadataConverter.convert(thesisForm);
        thesisAccessDecisionVoter.checkThesisEditGranted(thesisMetadata);
        return saveThesis(thesisMetadata, thesisForm.getFiles(), thesisForm.getDeletedContentFiles(), userContext);
    }

    public String updateThesis(String thesisMetadataId, ThesisForm thesisForm, UserContext userContext)
            throws IOException {
        // An unknown id raises ObjectNotFoundException before any rights check or file handling.
        ThesisMetadata thesisMetadata = thesisMetadataRepository.findOne(thesisMetadataId);
        if (thesisMetadata == null) {
            throw new ObjectNotFoundException(ThesisMetadata.class, thesisMetadataId);
        }
        // Checked against the stored thesis before the form values overwrite it, and again after,
        // so the thesis is neither taken from nor moved to a unit outside the user's rights.
        thesisAccessDecisionVoter.checkThesisEditGranted(thesisMetadata);
        ThesisFormToThesisMetadataConverter.overwrite(thesisMetadata, thesisForm);
        thesisAccessDecisionVoter.checkThesisEditGranted(thesisMetadata);
        return saveThesis(thesisMetadata, thesisForm.getFiles(), thesisForm.getDeletedContentFiles(), userContext);
    }

    /**
     * Returns the written files in the order of the uploads. An empty upload list gives an empty
     * result.
     */
    private List<File> saveToDirectory(File dir, List<MultipartFile> multipartFiles) throws IOException {
        List<File> files = Lists.newArrayList();
        for (MultipartFile mFile : multipartFiles) {
            // keep only the file name part so the upload cannot escape the target directory
            File destFile = new File(dir, FilenameUtils.getName(mFile.getOriginalFilename()));
            mFile.transferTo(destFile);
            files.add(destFile);
        }
        return files;
    }

    private String saveThesis(ThesisMetadata thesisMetadata, List<MultipartFile> newContentFiles,
           List<ContentFile> contentFilesToDelete, UserContext userContext) throws IOException {
        // The temporary files exist only while this method runs, so saveOrUpdateThesis must finish
        // reading them before it returns. The finally block deletes the directory even when saving
        // throws.
        File tempDir = Files.createTempDir();
        try {
            List<File> newFiles = saveToDirectory(tempDir, newContentFiles);
            // isEmpty treats null and the empty string alike. An external id that is already set
            // is kept, and only a missing one is generated.
            if (StringUtils.isEmpty(thesisMetadata.getExternalId())) {
                thesisMetadata.setExternalId(thesisExternalIdGenerator.generateExternalId());
            }
            thesisRepository.saveOrUpdateThesis(thesisMetadata, newFiles, contentFilesToDelete, userContext);

            // The id is read from the metadata after saveOrUpdateThesis has run on it.
            return thesisMetadata.getId();
        } finally {
            FileUtils.deleteDirectory(tempDir);
        }
    }
}
