/*
 * Persisted harvesting source of one institution: a base URL, a metadata prefix defaulting to
 * "dim", the owning institution's id and the date of the latest harvest. Changing the base URL
 * discards that harvest date.
 */
package pl.edu.sybeto.crpd.persistence.model;

import java.util.Objects;

import org.hibernate.validator.constraints.URL;
import org.joda.time.LocalDate;
import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
@TypeAlias("institutionalServer")
public class InstitutionalServer extends PersistentObject {
    
    private static final long serialVersionUID = -8311209978517486342L;

    /**
     * Starts as "", the empty URL of a server not yet set.
     */
    private String baseURL = "";
    private String metadataPrefix = "dim";
    private String institutionId;
    private LocalDate latestHarvest;
    
    public InstitutionalServer() {
        
    }
    
    public InstitutionalServer(String institutionId) {
        this.institutionId = institutionId;
    }

    @URL
    public String getBaseURL() {
        return baseURL;
    }

    /**
     * Uses a null-safe comparison, so only a real change clears latestHarvest and setting the same
     * URL again keeps the date. For example, going from a.org to b.org leaves the harvest date
     * null.
     */
    public void setBaseURL(String baseURL) {
        if (!Objects.equals(this.baseURL, baseURL)) {
            unsetLatestHarvestDate();
            this.baseURL = baseURL;
        }
    }

    public String getMetadataPrefix() {
        return metadataPrefix;
    }

    public LocalDate getLatestHarvestDate() {
        return latestHarvest;
    }

    public void setLatestHarvestDate(LocalDate date) {
        latestHarvest = date;
    }
    
    private void unsetLatestHarvestDate() {
        latestHarvest = null;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }
    
}
