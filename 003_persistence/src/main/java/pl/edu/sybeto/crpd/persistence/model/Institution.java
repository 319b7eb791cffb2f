/*
 * Persisted institution that is either a university, which has no parent, or a unit below one,
 * whose parent is kept as a SimpleInstitution. opiId and code are each unique-indexed, and a
 * compound index on parentInstitution.institutionId serves lookups of child units. An access token
 * is set through resetToken and removed through clearToken, which keep the token and its
 * generation date changing together. Equality and hashing use only code.
 */
package pl.edu.sybeto.crpd.persistence.model;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
@TypeAlias("institution")
@CompoundIndexes({@CompoundIndex(name="parentInstitutionIdx",unique=false,def="{'parentInstitution.institutionId' : 1}")})
public class Institution extends PersistentObject implements Serializable {

    private static final long serialVersionUID = 1L;

    @Indexed(unique = true)
    private String opiId;

    @Indexed(unique = true)
    private String code;

    private String name;
    
    private boolean basicOrgUnit;

    // Embedded parent value rather than a reference; null marks a university.
    private SimpleInstitution parentInstitution;
        
    private Date tokenGenerationDate;
    
    private String token;

    public String getOpiId() {
        return opiId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
    
    public boolean isBasicOrgUnit(){
        return basicOrgUnit;
    }

    public SimpleInstitution getParentInstitution() {
        return parentInstitution;
    }
    
    public Date getTokenGenerationDate(){
        return tokenGenerationDate;
    }
    
    public String getToken(){
        return token;
    }
    
    // An institution without a parent counts as a university; the basicOrgUnit flag plays no part
    // in this test.
    public boolean isUniversity() {
        return getParentInstitution() == null;
    }
    
    // Returns a new SimpleInstitution built from this object when it is a university; otherwise it
    // returns the stored parent as it is, without walking further up.
    public SimpleInstitution getUniversity() {
        if (isUniversity())
            return new SimpleInstitution(this);
        else
            return getParentInstitution();
    }
    
    // Rejects a null, empty or whitespace-only token with IllegalArgumentException before changing
    // anything, then stamps the generation date with the current time.
    public void resetToken(String newToken) {
    	Preconditions.checkArgument(!StringUtils.isBlank(newToken));
    	setToken(newToken);
    	setTokenGenerationDate(new Date());
    }

    // Clears both fields together, so isTokenGenerated reports false and no stale date remains.
    public void clearToken() {
        setToken(null);
        setTokenGenerationDate(null);
    }
    
    public boolean isTokenGenerated() {
    	return !StringUtils.isBlank(token);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public void setBasicOrgUnit(boolean basicOrgUnit){
        this.basicOrgUnit = basicOrgUnit;
    }

    // Converts the full institution to a SimpleInstitution before storing it, so only that form is
    // persisted as the parent.
    public void setParentInstitution(Institution institution) {
        this.parentInstitution = new SimpleInstitution(institution);
    }
    
    public void setParentInstitution(SimpleInstitution parentInstitution) {
        this.parentInstitution = parentInstitution;
    }

    public void setOpiId(String opiId) {
        this.opiId = opiId;
    }
    
    // Both setters are private, so the token and its date change only through resetToken and
    // clearToken.
    private void setToken(String token) {
    	this.token = token;
    }
    
    private void setTokenGenerationDate(Date tokenGenerationDate) {
    	this.tokenGenerationDate = tokenGenerationDate;
    }

    // Only code feeds the hash, matching equals. Two institutions with equal codes are equal even
    // if their ids or names differ. Changing code while the object sits in a hash set makes it
    // unfindable there.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of a subclass is never equal to a plain
        // Institution.
        if (getClass() != obj.getClass())
            return false;
        Institution other = (Institution) obj;
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Institution [opiId=" + opiId + ", code=" + code + ", name="
                + name + ", basicOrgUnit=" + basicOrgUnit + ", parentInstitution="
                + parentInstitution + "]";
    }

}
