/*
 * Typed paths for filtering stored change requests. Operation is an enum path, principal and
 * subjectName are string paths, and subject is a nested QDataClient path reaching into the
 * embedded client. Inherited properties are delegated to _super. Every constructor funnels into
 * the last one, which passes the subject's own init settings down; starting from the static root,
 * both subject and subject.owner are therefore built.
 */
package pl.edu.sybeto.crpd.persistence.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.EnumPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

import java.util.Date;

/**
 * QDataClientChangeRequest is a Querydsl query type for DataClientChangeRequest
 */
public class QDataClientChangeRequest extends EntityPathBase<DataClientChangeRequest> {

    private static final long serialVersionUID = -433602480L;

    private static final PathInits INITS = PathInits.DIRECT2;

    /**
     * Shared root instance named after the entity; queries usually start from here.
     */
    public static final QDataClientChangeRequest dataClientChangeRequest = new QDataClientChangeRequest("dataClientChangeRequest");

    public final QPersistentObject _super = new QPersistentObject(this);

    //inherited
    public final DateTimePath<Date> creationDate = _super.creationDate;

    //inherited
    public final StringPath id = _super.id;

    //inherited
    public final DateTimePath<Date> modificationDate = _super.modificationDate;

    //inherited
    public final BooleanPath newObject = _super.newObject;

    /**
     * Enum path compared against the DataClientChangeRequest.Operation constants.
     */
    public final EnumPath<pl.edu.sybeto.crpd.persistence.model.DataClientChangeRequest.Operation> operation = createEnum("operation", pl.edu.sybeto.crpd.persistence.model.DataClientChangeRequest.Operation.class);

    public final StringPath principal = createString("principal");

    public final QDataClient subject;

    public final StringPath subjectName = createString("subjectName");

    //inherited
    public final NumberPath<Integer> version = _super.version;

    public QDataClientChangeRequest(String variable) {
        this(DataClientChangeRequest.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QDataClientChangeRequest(Path<? extends DataClientChangeRequest> path) {
        // A root path gets INITS and a nested one gets DEFAULT, under which subject stays null.
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QDataClientChangeRequest(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QDataClientChangeRequest(PathMetadata<?> metadata, PathInits inits) {
        this(DataClientChangeRequest.class, metadata, inits);
    }

    public QDataClientChangeRequest(Class<? extends DataClientChangeRequest> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // inits.get("subject") hands the nested settings on to the subject path. With DIRECT2 at
        // the root, subject is built, and so is its owner one level further down. Under DEFAULT,
        // subject is null.
        this.subject = inits.isInitialized("subject") ? new QDataClient(forProperty("subject"), inits.get("subject")) : null;
    }

}
