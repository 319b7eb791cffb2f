/*
 * Mongo document for one thesis, stored under the type alias thesisMetadata. It holds the metadata
 * core, the external id and a commit state. The persistence id inherited from PersistentObject is
 * left out of equality, so a saved instance and an unsaved one with the same content are equal.
 * Changing the core, the external id or the commit state while the object sits in a hash-based set
 * makes it impossible to find there.
 */
package pl.edu.sybeto.crpd.persistence.model;

import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored metadata of a thesis. The thesis is identified by the basic org unit of its core together
 * with the external id. equals and hashCode compare core, external id and commit state only.
 */
@Document
@TypeAlias("thesisMetadata")
public class ThesisMetadata extends PersistentObject {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty core, so callers can fill it in place without a null check; it is null
     * only after setCore(null).
     */
    private ThesisMetadataCore core = new ThesisMetadataCore();

    private String externalId;

    /**
     * No initial value. It stays null until set, and null counts as a state of its own in equals.
     */
    private CommitState commitState;

    public ThesisMetadataCore getCore() {
        return core;
    }

    public String getExternalId() {
        return externalId;
    }

    public CommitState getCommitState() {
        return commitState;
    }

    public void setCore(ThesisMetadataCore core) {
        this.core = core;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setCommitState(CommitState commitState) {
        this.commitState = commitState;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((commitState == null) ? 0 : commitState.hashCode());
        result = prime * result + ((core == null) ? 0 : core.hashCode());
        result = prime * result + ((externalId == null) ? 0 : externalId.hashCode());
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
        ThesisMetadata other = (ThesisMetadata) obj;
        // Enum constants are singletons, so == compares them correctly and also treats two nulls
        // as equal.
        if (commitState != other.commitState)
            return false;
        if (core == null) {
            if (other.core != null)
                return false;
        } else if (!core.equals(other.core))
            return false;
        if (externalId == null) {
            if (other.externalId != null)
                return false;
        } else if (!externalId.equals(other.externalId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Includes the inherited id for reading, even though equals ignores it.
        return "ThesisMetadata [id=" + id + ", externalId=" + externalId + ", commitState=" + commitState + ", core="
                + core + "]";
    }

}
