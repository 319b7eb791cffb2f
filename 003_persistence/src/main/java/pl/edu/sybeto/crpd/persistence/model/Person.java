/*
 * Name pair embedded in other documents. QueryEmbeddable lets Querydsl query it inside them, and
 * the NotBlank getters make bean validation reject null, empty or blank names. In equality and in
 * the hash, a null name is a value of its own, so two people with both names null are equal.
 */
package pl.edu.sybeto.crpd.persistence.model;

import com.mysema.query.annotations.QueryEmbeddable;

import org.hibernate.validator.constraints.NotBlank;

/**
 * Author, supervisor or reviewer of a thesis. Value object: equals and hashCode compare both names.
 */
@QueryEmbeddable
public class Person {

    private String firstNames;

    private String lastName;

    /**
     * Leaves both names null, which fails the NotBlank checks until the setters are called.
     */
    public Person() {
        
    }

    public Person(String firstNames, String lastName) {
        this.firstNames = firstNames;
        this.lastName = lastName;
    }

    /**
     * The constraints sit on the getters, so validators check them through property access, not
     * field access.
     */
    @NotBlank
    public String getFirstNames() {
        return firstNames;
    }

    @NotBlank
    public String getLastName() {
        return lastName;
    }

    public void setFirstNames(String firstNames) {
        this.firstNames = firstNames;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Worked example: with both names null, the result is 31*(31*1+0)+0 = 961.
        result = prime * result + ((firstNames == null) ? 0 : firstNames.hashCode());
        result = prime * result + ((lastName == null) ? 0 : lastName.hashCode());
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
        Person other = (Person) obj;
        if (firstNames == null) {
            if (other.firstNames != null)
                return false;
        } else if (!firstNames.equals(other.firstNames))
            return false;
        if (lastName == null) {
            if (other.lastName != null)
                return false;
        } else if (!lastName.equals(other.lastName))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Person [firstNames=" + firstNames + ", lastName=" + lastName + "]";
    }

}
