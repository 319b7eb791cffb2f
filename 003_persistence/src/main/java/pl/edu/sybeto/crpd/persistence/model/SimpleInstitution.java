/*
 * Serializable copy of an institution's id and name, taken when the object is built from an
 * Institution. Both are immutable strings read once, so renaming the institution later leaves the
 * copy as it was until setName is called. Because equality includes the name, two copies of one
 * institution taken before and after a rename are not equal.
 */
package pl.edu.sybeto.crpd.persistence.model;

import java.io.Serializable;

/**
 * Embedded snapshot of an Institution: its id and name at the time the snapshot was taken. Value
 * object: equals and hashCode compare both fields.
 */
public class SimpleInstitution implements Serializable {

    private static final long serialVersionUID = 1L;

    private String institutionId;

    private String name;

    /**
     * Leaves both fields null. institutionId has no setter, so in the shown code only the other
     * constructor can give it a value.
     */
    public SimpleInstitution() {
        
    }

    /**
     * The institution is dereferenced at once, so passing null throws NullPointerException.
     */
    public SimpleInstitution(Institution institution) {
        this.institutionId = institution.getId();
        this.name = institution.getName();
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the id hash and then the name hash, matching the two fields that equals
        // compares.
        result = prime * result + ((institutionId == null) ? 0 : institutionId.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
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
        SimpleInstitution other = (SimpleInstitution) obj;
        if (institutionId == null) {
            if (other.institutionId != null)
                return false;
        } else if (!institutionId.equals(other.institutionId))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "SimpleInstitution [institutionId=" + institutionId + ", name=" + name + "]";
    }

}
