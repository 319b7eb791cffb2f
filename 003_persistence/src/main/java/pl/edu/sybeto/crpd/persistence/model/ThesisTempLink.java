/*
 * Persists as a MongoDB document with type alias thesisTempLink. Each document pairs a token,
 * which a unique index keeps distinct across documents, with a list of thesis metadata IDs.
 */
package pl.edu.sybeto.crpd.persistence.model;

import java.util.List;

import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
@TypeAlias("thesisTempLink")
public class ThesisTempLink extends PersistentObject {
    private static final long serialVersionUID = 1L;

    /**
     * Public access token to thesis.
     */
    @Indexed(unique = true)
    private String token;

    /**
     * IDs of thesis metadata.
     */
    private List<String> thesisMetadataIds;
    
    public ThesisTempLink(String token) {
        this.token = token;
    }

    /**
     * No-argument constructor; token and the ID list stay null. This class never initialises the
     * ID list itself.
     */
    public ThesisTempLink() {
    }
    
    public String getToken() {
        return token;
    }

    public List<String> getThesisMetadataIds() {
        return thesisMetadataIds;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setThesisMetadataIds(List<String> thesisMetadataIds) {
        this.thesisMetadataIds = thesisMetadataIds;
    }

}
