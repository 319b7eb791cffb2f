package pl.edu.sybeto.crpd.persistence.model;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Record of one save of a thesis: who sent it, from where, the metadata core as sent and the
 * content files the thesis had afterwards. It starts PENDING and becomes COMMITTED once its files
 * are stored.
 */
@Document
@TypeAlias("thesisDepositRequest")
public class ThesisDepositRequest extends PersistentObject {

    private static final long serialVersionUID = 1L;

    private String thesisMetadataId;

    private String thesisExternalId;

    private String requesterIp;

    private String username;

    private ThesisMetadataCore thesisMetadataCore;

    private List<ContentFile> contentFiles = Lists.newArrayList();

    private CommitState commitState = CommitState.PENDING;

    public String getThesisMetadataId() {
        return thesisMetadataId;
    }

    public String getThesisExternalId() {
        return thesisExternalId;
    }

    public String getRequesterIp() {
        return requesterIp;
    }

    public String getUsername() {
        return username;
    }

    public ThesisMetadataCore getThesisMetadataCore() {
        return thesisMetadataCore;
    }

    public List<ContentFile> getContentFiles() {
        return contentFiles;
    }

    public CommitState getCommitState() {
        return commitState;
    }

    /**
     * The first content file with the given filename, or null when there is none.
     */
    public ContentFile getContentFile(String filename) {
        for (ContentFile contentFile : contentFiles) {
            if (StringUtils.equals(contentFile.getFilename(), filename)) {
                return contentFile;
            }
        }
        return null;
    }

    public void setThesisMetadataId(String thesisMetadataId) {
        this.thesisMetadataId = thesisMetadataId;
    }

    public void setThesisExternalId(String thesisExternalId) {
        this.thesisExternalId = thesisExternalId;
    }

    public void setRequesterIp(String requesterIp) {
        this.requesterIp = requesterIp;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setThesisMetadataCore(ThesisMetadataCore thesisMetadataCore) {
        this.thesisMetadataCore = thesisMetadataCore;
    }

    public void setContentFiles(List<ContentFile> contentFiles) {
        this.contentFiles = contentFiles;
    }

    public void setCommitState(CommitState commitState) {
        this.commitState = commitState;
    }

}
