/*
 * Base of the persisted model classes. It gives each of them a string id, an optimistic-locking
 * version, a creation date set when the object is constructed, and a modification date filled by
 * auditing.
 */
package pl.edu.sybeto.crpd.persistence.model;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.annotation.Version;

public abstract class PersistentObject implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    @Id
    protected String id;
    
    private Integer version;
    
    private Date creationDate = new Date();
    
    @LastModifiedDate
    private Date modificationDate;
    
    public String getId() {
        return id;
    }
    
    @Version
    public Integer getVersion() {
        return version;
    }
    
    public Date getCreationDate() {
        return creationDate;
    }
    
    public Date getModificationDate() {
        return modificationDate;
    }
    
    /**
     * An object counts as new while its id is null, empty or blank, which is the case until a save
     * assigns one.
     */
    public boolean isNewObject() {
        return StringUtils.isBlank(getId());
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    private void setVersion(Integer version) {
        this.version = version;
    }
    
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
    
}
