/*
 * Persisted record of a requested delete or edit of an institutional server, holding the whole
 * server as its subject and, through auditing, the principal who created it.
 */
package pl.edu.sybeto.crpd.persistence.model;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
@TypeAlias("institutionalServerChangeRequest")
public class InstitutionalServerChangeRequest extends PersistentObject {

    private static final long serialVersionUID = 1082988287641901486L;

    public enum Operation {
         DELETE, EDIT
    }

    @CreatedBy
    @SuppressWarnings("unused") // used by Spring data
    private String principal;

    private Operation operation;

    private InstitutionalServer subject;

    public InstitutionalServerChangeRequest(final Operation operation, final InstitutionalServer subject){
        this.operation = operation;
        this.subject = subject;
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * Identifies the server by its base URL; a request built with a null subject throws
     * NullPointerException here.
     */
    public String getSubjectIdentification() {
        return subject.getBaseURL();
    }

}
