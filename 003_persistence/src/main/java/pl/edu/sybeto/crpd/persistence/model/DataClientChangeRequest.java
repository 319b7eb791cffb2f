/*
 * Persisted record of a requested disable, enable or edit of a data client, storing the whole
 * client as its subject; on save, auditing fills principal with the creating user.
 */
package pl.edu.sybeto.crpd.persistence.model;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
@TypeAlias("dataClientChangeRequest")
public class DataClientChangeRequest extends PersistentObject {

    private static final long serialVersionUID = -2593749438571443773L;

    public enum Operation {
        DISABLE, ENABLE, EDIT
    }

    @CreatedBy
    @SuppressWarnings("unused") // used by Spring data
    private String principal;

    private Operation operation;

    private DataClient subject;

    public DataClientChangeRequest(Operation operation, DataClient subject){
        this.operation = operation;
        this.subject = subject;
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * Reads the name from the stored subject, so a request built with a null subject throws
     * NullPointerException here.
     */
    public String getSubjectName() {
        return subject.getName();
    }

}
