/*
 * Mutable bean holding the filters of a thesis search. The filters are a title, a defence date
 * range bound from day.month.year text, the name parts of author, supervisor and reviewer, single
 * and multiple institution choices, and a commit state. Each field has a plain getter and setter.
 * getUniversityIds and getBasicOrgUnitIds turn the institution lists into lists of ids.
 */
package pl.edu.sybeto.crpd.persistence.dto;

import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.LocalDate;
import org.springframework.format.annotation.DateTimeFormat;

import pl.edu.sybeto.crpd.persistence.common.FormatConst;
import pl.edu.sybeto.crpd.persistence.model.CommitState;
import pl.edu.sybeto.crpd.persistence.model.Institution;

public class ThesisSearchCriteria {
    private String title;

    /**
     * Both dates are parsed from and printed with FormatConst.DATE_FORMAT_PATTERN during data
     * binding, e.g. "05.06.2014" becomes 5 June 2014.
     */
    @DateTimeFormat(pattern = FormatConst.DATE_FORMAT_PATTERN)
    private LocalDate defenceDateFrom;

    @DateTimeFormat(pattern = FormatConst.DATE_FORMAT_PATTERN)    
    private LocalDate defenceDateTo;
    
    private String authorFirstNames;

    private String authorLastName;

    private String supervisorFirstNames;

    private String supervisorLastName;

    private String reviewerFirstNames;

    private String reviewerLastName;

    /**
     * Single-choice filters, held apart from the lists below; nothing here derives one from the
     * other.
     */
    private Institution university;

    private Institution basicOrgUnit;

    /**
     * Both lists start empty so the id getters can loop without a null check; passing null to a
     * list setter makes those getters throw NullPointerException.
     */
    private List<Institution> universities = Lists.newArrayList();

    private List<Institution> basicOrgUnits = Lists.newArrayList();
    
    private CommitState commitState;

    public String getTitle() {
        return title;
    }

    public LocalDate getDefenceDateFrom() {
        return defenceDateFrom;
    }

    public LocalDate getDefenceDateTo() {
        return defenceDateTo;
    }

    public String getAuthorFirstNames() {
        return authorFirstNames;
    }

    public String getAuthorLastName() {
        return authorLastName;
    }

    public String getSupervisorFirstNames() {
        return supervisorFirstNames;
    }

    public String getSupervisorLastName() {
        return supervisorLastName;
    }

    public String getReviewerFirstNames() {
        return reviewerFirstNames;
    }

    public String getReviewerLastName() {
        return reviewerLastName;
    }

    public Institution getUniversity() {
        return university;
    }

    public Institution getBasicOrgUnit() {
        return basicOrgUnit;
    }

    public List<Institution> getUniversities() {
        return universities;
    }

    public List<Institution> getBasicOrgUnits() {
        return basicOrgUnits;
    }

    public CommitState getCommitState() {
        return commitState;
    }

    /**
     * Builds a fresh list on every call, in list order, holding each university's id; duplicates
     * are kept and a null id is added as null. For universities A (id "1") and B (id "2") it
     * returns ["1", "2"]; for an empty list it returns an empty list.
     */
    public List<String> getUniversityIds() {
        List<String> universityIds = Lists.newArrayList();
        for (Institution institution : getUniversities()) {
            universityIds.add(institution.getId());
        }
        return universityIds;
    }

    /**
     * Same mapping as getUniversityIds, applied to basicOrgUnits, with the same order, duplicate
     * and empty-list behaviour.
     */
    public List<String> getBasicOrgUnitIds() {
        List<String> basicOrgUnitIds = Lists.newArrayList();
        for (Institution institution : getBasicOrgUnits()) {
            basicOrgUnitIds.add(institution.getId());
        }
        return basicOrgUnitIds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDefenceDateFrom(LocalDate defenceDateFrom) {
        this.defenceDateFrom = defenceDateFrom;
    }

    public void setDefenceDateTo(LocalDate defenceDateTo) {
        this.defenceDateTo = defenceDateTo;
    }

    public void setAuthorFirstNames(String authorFirstNames) {
        this.authorFirstNames = authorFirstNames;
    }

    public void setAuthorLastName(String authorLastName) {
        this.authorLastName = authorLastName;
    }

    public void setSupervisorFirstNames(String supervisorFirstNames) {
        this.supervisorFirstNames = supervisorFirstNames;
    }

    public void setSupervisorLastName(String supervisorLastName) {
        this.supervisorLastName = supervisorLastName;
    }

    public void setReviewerFirstNames(String reviewerFirstNames) {
        this.reviewerFirstNames = reviewerFirstNames;
    }

    public void setReviewerLastName(String reviewerLastName) {
        this.reviewerLastName = reviewerLastName;
    }

    public void setUniversity(Institution university) {
        this.university = university;
    }

    public void setBasicOrgUnit(Institution basicOrgUnit) {
        this.basicOrgUnit = basicOrgUnit;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes made through either reference
     * show in both.
     */
    public void setUniversities(List<Institution> universities) {
        this.universities = universities;
    }

    public void setBasicOrgUnits(List<Institution> basicOrgUnits) {
        this.basicOrgUnits = basicOrgUnits;
    }

    public void setCommitState(CommitState commitState) {
        this.commitState = commitState;
    }
}
