/*
 * Holds the values of the thesis edit form as they pass between the browser and the services:
 * title, defence date, three person lists, two institutions and three file lists. Stored files
 * stay in contentFiles, and files the user removes are only added to deletedContentFiles.
 * getNotDeletedContentFiles subtracts the second list from the first, and the size and filename
 * helpers count the new uploads plus that remainder. Validation constraints sit on the getters, so
 * bean validation checks the title, the date and both institutions, and cascades into each Person.
 */
package pl.edu.sybeto.crpd.webapp.thesis;

import com.google.common.collect.Lists;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;
import org.joda.time.LocalDate;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.multipart.MultipartFile;

import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.Person;

public class ThesisForm {
    
    private String title;

    /**
     * Binds text given as day, month and four-digit year, separated by dots, with two digits each
     * for day and month.
     */
    @DateTimeFormat(pattern = "dd.MM.yyyy")
    private LocalDate defenceDate;

    /**
     * Every list starts empty rather than null, so the add methods and the loops below work on a
     * new form. The setters can replace these lists.
     */
    private List<Person> authors = Lists.newArrayList();

    private List<Person> supervisors = Lists.newArrayList();
    
    private List<Person> reviewers = Lists.newArrayList();
    
    private Institution university;

    private Institution basicOrgUnit;
    
    /**
     * Uploads sent with this request, as opposed to contentFiles, which are already stored.
     */
    private List<MultipartFile> files = Lists.newArrayList();

    private List<ContentFile> contentFiles = Lists.newArrayList();

    /**
     * Stored files marked for removal. Each entry here is also still in contentFiles.
     */
    private List<ContentFile> deletedContentFiles = Lists.newArrayList();

    @NotBlank
    public String getTitle() {
        return title;
    }

    @Valid
    public List<Person> getAuthors() {
        return authors;
    }

    @Valid
    public List<Person> getSupervisors() {
        return supervisors;
    }

    @Valid
    public List<Person> getReviewers() {
        return reviewers;
    }

    @NotNull
    public LocalDate getDefenceDate() {
        return defenceDate;
    }

    @NotNull    
    public Institution getUniversity() {
        return university;
    }

    @NotNull
    public Institution getBasicOrgUnit() {
        return basicOrgUnit;
    }

    public List<MultipartFile> getFiles() {
        return files;
    }

    public List<ContentFile> getContentFiles() {
        return contentFiles;
    }

    public List<ContentFile> getDeletedContentFiles() {
        return deletedContentFiles;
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

    /**
     * List.remove(int) removes by position and shifts later entries down. An index outside the
     * list throws IndexOutOfBoundsException.
     */
    public void removeAuthor(int authorIndex) {
        authors.remove(authorIndex);
    }

    public void removeReviewer(int reviewerIndex) {
        reviewers.remove(reviewerIndex);
    }

    public void removeSupervisor(int supervisorIndex) {
        supervisors.remove(supervisorIndex);
    }

    public void removeFile(int index) {
        files.remove(index);
    }

    /**
     * Marks the file rather than removing it, so contentFiles keeps its order and later indexes
     * still point at the same files.
     */
    public void deleteContentFile(int index) {
        deletedContentFiles.add(contentFiles.get(index));
    }

    /**
     * Example: uploads of 100 and 200, plus stored files of 50 and 70 with the 70 one marked
     * deleted, give 100 + 200 + 50 = 350.
     */
    public long getContentFilesSize() {
        long contentFileSize = 0L;
        for (MultipartFile file : getFiles()) {
            contentFileSize += file.getSize();
        }
        for (ContentFile file : getNotDeletedContentFiles()) {
            contentFileSize += file.getLength();
        }
        return contentFileSize;
    }

    /**
     * New uploads come first, then stored files not marked deleted. Names are not deduplicated.
     */
    public List<String> getFilenames() {
        List<String> filenames = Lists.newArrayList();
        for (MultipartFile file : getFiles()) {
            filenames.add(file.getOriginalFilename());
        }
        for (ContentFile file : getNotDeletedContentFiles()) {
            filenames.add(file.getFilename());
        }
        return filenames;
    }

    /**
     * Matches by fileId rather than by object identity, so a deleted entry with the same id counts
     * even when it is a different instance.
     */
    public boolean isContentFileDeleted(String contentFileId) {
        for (ContentFile contentFile : getDeletedContentFiles()) {
            if (contentFile.getFileId().equals(contentFileId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on a copy, so contentFiles itself is unchanged. removeAll matches entries through
     * ContentFile.equals.
     */
    public List<ContentFile> getNotDeletedContentFiles() {
        List<ContentFile> contentFiles = Lists.newArrayList(getContentFiles());
        contentFiles.removeAll(getDeletedContentFiles());
        return contentFiles;
    }

    
    public void setTitle(String title) {
        this.title = title;
    }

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
    
    public void setUniversity(Institution university) {
        this.university = university;
    }

    public void setBasicOrgUnit(Institution basicOrgUnit) {
        this.basicOrgUnit = basicOrgUnit;
    }

    public void setFiles(List<MultipartFile> files) {
        this.files = files;
    }

    public void setContentFiles(List<ContentFile> contentFiles) {
        this.contentFiles = contentFiles;
    }

    public void setDeletedContentFiles(List<ContentFile> deletedContentFiles) {
        this.deletedContentFiles = deletedContentFiles;
    }
}
