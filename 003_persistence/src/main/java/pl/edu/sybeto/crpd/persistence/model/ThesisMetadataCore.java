/*
 * Holds the core descriptive data of a thesis: title, defence date, lists of authors, supervisors
 * and reviewers, and the basic organisational unit together with its university. The three person
 * lists start as empty mutable lists, so the add methods work on a new object. The getters return
 * the live lists and the list setters store the given list by reference, so a caller can change
 * the contents in place. The public setBasicOrgUnit fills both institution fields from one
 * Institution, while the private setters assign a single field. equals and hashCode both use all
 * seven fields.
 */
package pl.edu.sybeto.crpd.persistence.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.LocalDate;

public class ThesisMetadataCore {

    private SimpleInstitution basicOrgUnit;
    
    private SimpleInstitution university;

    private String title;

    private LocalDate defenceDate;

    /**
     * Initialised here so addAuthor can append without a null check; after setAuthors(null),
     * addAuthor throws NullPointerException because it calls add on the null field.
     */
    private List<Person> authors = Lists.newArrayList();

    private List<Person> supervisors = Lists.newArrayList();

    private List<Person> reviewers = Lists.newArrayList();

    public String getTitle() {
        return title;
    }

    public List<Person> getAuthors() {
        return authors;
    }

    public List<Person> getSupervisors() {
        return supervisors;
    }

    public List<Person> getReviewers() {
        return reviewers;
    }

    public LocalDate getDefenceDate() {
        return defenceDate;
    }

    public void addAuthor(Person author) {
        authors.add(author);
    }

    public void addReviewer(Person reviewer) {
        reviewers.add(reviewer);
    }

    public void addSupervisor(Person supervisor) {
        supervisors.add(supervisor);
    }


    public SimpleInstitution getBasicOrgUnit() {
        return basicOrgUnit;
    }

    public SimpleInstitution getUniversity() {
        return university;
    }

    /**
     * A null argument throws NullPointerException, and a unit whose isBasicOrgUnit() is false
     * throws IllegalArgumentException; both happen before either field is written, so a failed
     * call leaves the object unchanged. On success the university comes from the unit itself, so
     * the two fields match.
     */
    public void setBasicOrgUnit(Institution basicOrgUnit) {
        Preconditions.checkArgument(basicOrgUnit.isBasicOrgUnit());
        this.basicOrgUnit = new SimpleInstitution(basicOrgUnit);
        this.university = basicOrgUnit.getUniversity();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The list object passed in becomes the field; later changes the caller makes to it show up
     * here and affect equals and hashCode.
     */
    public void setAuthors(List<Person> authors) {
        this.authors = authors;
    }

    public void setSupervisors(List<Person> supervisors) {
        this.supervisors = supervisors;
    }

    public void setReviewers(List<Person> reviewers) {
        this.reviewers = reviewers;
    }

    public void setDefenceDate(LocalDate defenceDate) {
        this.defenceDate = defenceDate;
    }
    
    /**
     * Assigns the unit alone, without the basic-unit check and without the university update that
     * the public overload performs.
     */
    private void setBasicOrgUnit(SimpleInstitution basicOrgUnit) {
        this.basicOrgUnit = basicOrgUnit;
    }
    
    private void setUniversity(SimpleInstitution university) {
        this.university = university;
    }

    /**
     * Folds the seven field hashes with multiplier 31 and counts a null field as 0; it uses the
     * same fields as equals, so equal objects hash alike. Changing a list while the object sits in
     * a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((authors == null) ? 0 : authors.hashCode());
        result = prime * result + ((basicOrgUnit == null) ? 0 : basicOrgUnit.hashCode());
        result = prime * result + ((defenceDate == null) ? 0 : defenceDate.hashCode());
        result = prime * result + ((reviewers == null) ? 0 : reviewers.hashCode());
        result = prime * result + ((supervisors == null) ? 0 : supervisors.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((university == null) ? 0 : university.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact runtime classes, so an instance of a subclass is never equal to a plain
        // ThesisMetadataCore, even when every field matches.
        if (getClass() != obj.getClass())
            return false;
        ThesisMetadataCore other = (ThesisMetadataCore) obj;
        // List equality depends on order, so the same authors listed in a different order make two
        // objects unequal.
        if (authors == null) {
            if (other.authors != null)
                return false;
        } else if (!authors.equals(other.authors))
            return false;
        if (basicOrgUnit == null) {
            if (other.basicOrgUnit != null)
                return false;
        } else if (!basicOrgUnit.equals(other.basicOrgUnit))
            return false;
        if (defenceDate == null) {
            if (other.defenceDate != null)
                return false;
        } else if (!defenceDate.equals(other.defenceDate))
            return false;
        if (reviewers == null) {
            if (other.reviewers != null)
                return false;
        } else if (!reviewers.equals(other.reviewers))
            return false;
        if (supervisors == null) {
            if (other.supervisors != null)
                return false;
        } else if (!supervisors.equals(other.supervisors))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (university == null) {
            if (other.university != null)
                return false;
        } else if (!university.equals(other.university))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ThesisMetadataCore [basicOrgUnit=" + basicOrgUnit + ", university=" + university + ", title=" + title
                + ", defenceDate=" + defenceDate + ", authors=" + authors + ", supervisors=" + supervisors
                + ", reviewers=" + reviewers + "]";
    }

}
