/*
 * Querydsl path type for DataClient: each public field is a typed path to one property, usable in
 * predicates such as dataClient.name.eq(value). Properties inherited from PersistentObject come
 * from the nested _super path and are re-exposed here. The static dataClient instance is the usual
 * root. Every constructor funnels into the last one, which decides whether the nested owner path
 * is built.
 */
package pl.edu.sybeto.crpd.persistence.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.ListPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

import java.util.Date;

public class QDataClient extends EntityPathBase<DataClient> {

    private static final long serialVersionUID = 72135855L;

    /**
     * DIRECT2 initialises nested paths two levels below a root, so the root instance gets owner
     * filled in.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QDataClient dataClient = new QDataClient("dataClient");

    /**
     * The inherited paths below are read from _super, so it must be declared first; field
     * initialisers run in declaration order.
     */
    public final QPersistentObject _super = new QPersistentObject(this);

    //inherited
    public final DateTimePath<Date> creationDate = _super.creationDate;

    public final BooleanPath enabled = createBoolean("enabled");

    //inherited
    public final StringPath id = _super.id;

    /**
     * Path to the ips list, whose elements are addressed as StringPath.
     */
    public final ListPath<String, StringPath> ips = this.<String, StringPath>createList("ips", String.class, StringPath.class, PathInits.DIRECT2);

    //inherited
    public final DateTimePath<Date> modificationDate = _super.modificationDate;

    public final StringPath name = createString("name");

    //inherited
    public final BooleanPath newObject = _super.newObject;

    public final QContact owner;

    //inherited
    public final NumberPath<Integer> version = _super.version;

    public QDataClient(String variable) {
        this(DataClient.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QDataClient(Path<? extends DataClient> path) {
        // A root path gets INITS and a nested one gets DEFAULT, under which owner stays null
        // unless the caller passes its own inits.
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QDataClient(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QDataClient(PathMetadata<?> metadata, PathInits inits) {
        this(DataClient.class, metadata, inits);
    }

    public QDataClient(Class<? extends DataClient> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // Builds owner only when the inits ask for it; otherwise it is null, and dereferencing it
        // in a query throws NullPointerException.
        this.owner = inits.isInitialized("owner") ? new QContact(forProperty("owner")) : null;
    }

}
