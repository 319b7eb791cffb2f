/*
 * Plain bean for a content file's stored id, name, length, MD5 digest, request date and owning
 * thesis id. Because equality depends on fileId only, every instance whose fileId is still null
 * equals every other such instance. A hash set of files that are not yet stored therefore keeps
 * only one of them, whatever their names.
 */
package pl.edu.sybeto.crpd.persistence.model;

import java.util.Date;

/**
 * A thesis content file stored in GridFS, or a file about to be stored, which has only a filename
 * until then. equals and hashCode compare fileId alone, so two instances describing the same
 * stored file are equal.
 */
public class ContentFile {

    private String fileId;

    private String filename;

    /**
     * A primitive, so it reads 0 until it is set.
     */
    private long length;

    private String md5;

    private Date requestDate;

    private String thesisMetadataId;

    public String getFileId() {
        return fileId;
    }

    public String getFilename() {
        return filename;
    }

    public long getLength() {
        return length;
    }

    public String getMd5() {
        return md5;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public String getThesisMetadataId() {
        return thesisMetadataId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public void setThesisMetadataId(String thesisMetadataId) {
        this.thesisMetadataId = thesisMetadataId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null fileId hashes to 31*1+0 = 31, the same for all unsaved files, which matches
        // equals.
        result = prime * result + ((fileId == null) ? 0 : fileId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ContentFile other = (ContentFile) obj;
        // Two null ids count as equal.
        if (fileId == null) {
            if (other.fileId != null)
                return false;
        } else if (!fileId.equals(other.fileId))
            return false;
        return true;
    }

}
