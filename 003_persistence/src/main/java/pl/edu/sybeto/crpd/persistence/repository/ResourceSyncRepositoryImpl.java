/*
 * Stores ResourceSync XML archives in GridFS and removes old ones. A writer gets an OutputStream
 * whose bytes feed an InputStream that GridFS stores. The stored metadata holds the archive type,
 * with a suffix for main archives, and the generation start time. Reads return the latest upload
 * for a file name. A cleanup job runs one hour after each finished run; it marks files that a
 * newer main archive supersedes and deletes files marked more than seven days earlier.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import com.gc.iotools.stream.os.OutputStreamToInputStream;
import com.google.common.collect.ImmutableMap;
import com.mongodb.BasicDBObject;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.Resource;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Repository;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;

@Repository
public class ResourceSyncRepositoryImpl implements ResourceSyncRepository {

    private static final Logger log = LoggerFactory.getLogger(ResourceSyncRepositoryImpl.class);

    private static final String PROP_TYPE = "type";
    /** suffix added to type of the main RS content. */
    private static final String TAG_MAIN = ":main:";
    private static final String PROP_START = "starting";
    private static final String PROP_OBSOLETED = "obsoleted";

    private static final String CONTENT_TYPE = "application/xml";
    /**
     * Seven days in milliseconds (604,800,000); a file whose obsoleted date is older than this is
     * deleted by the next cleanup.
     */
    private static final long MAX_AGE = TimeUnit.DAYS.toMillis(7);

    @Autowired
    @Qualifier("ResourceSync")
    GridFsTemplate fs;

    @Override
    public OutputStream outputStream(final String filename, final Date start, final String type, final boolean main) {
        // doRead receives an InputStream fed by whatever is written to the returned stream, so
        // GridFS stores the data as it is written; closing the stream ends that input.
        return new OutputStreamToInputStream<Void>() {
            @Override
            protected Void doRead(InputStream istream) {
                // A main archive's type is stored with the :main: suffix, so type T becomes
                // T:main:. The cleanup logic relies on this suffix to decide which files can
                // supersede others.
                fs.store(istream, filename, CONTENT_TYPE, new BasicDBObject(ImmutableMap.of(
                        PROP_TYPE, main ? type + TAG_MAIN : type,
                        PROP_START, start)));
                return null;
            }
        };
    }

    @Override
    public Resource findOneAsResource(String filename) {
        // Several revisions can share one file name; all are fetched and the one with the latest
        // upload date is wrapped as a Resource. If none exists, ObjectNotFoundException is thrown
        // instead of returning null.
        List<GridFSDBFile> files = fs.find(Query.query(Criteria.where("filename").is(filename)));
        if (files.isEmpty()) {
            throw new ObjectNotFoundException("RS document " + filename);
        }

        return new GridFsResource(Collections.max(files, new Comparator<GridFSFile>() {
            @Override
            public int compare(GridFSFile fl, GridFSFile fr) {
                return fl.getUploadDate().compareTo(fr.getUploadDate());
            }
        }));
    }

    /**
     * Remove truly obsolete files after a while, fill <code>obsoleted</code> date for files that have been obsoleted
     * and not fill it yet.
     */
    @Scheduled(fixedDelay = 3600000)
    void cleanup() {
        // One snapshot of all files serves both as the loop and as the candidate list for
        // findObsoletedDate, so a file deleted earlier in the same pass can still act as the
        // superseding file.
        long now = System.currentTimeMillis();
        List<GridFSDBFile> files = fs.find(new Query());

        for (GridFSFile f : files) {
            Date obs = (Date) f.getMetaData().get(PROP_OBSOLETED);
            // Deletes a file once more than seven days have passed since its mark. Otherwise it
            // recomputes the mark and saves it whenever a superseding file exists, so the mark of
            // an already marked file is rewritten on each run.
            if (obs != null && now - obs.getTime() > MAX_AGE) {
                fs.delete(Query.query(Criteria.where("_id").is(f.getId())));
            } else {
                obs = findObsoletedDate(f, files);
                if (obs != null) {
                    f.getMetaData().put(PROP_OBSOLETED, obs);
                    f.save();
                }
            }
        }
    }

    /**
     * Returns the upload date of the first file in list order that supersedes the given one, or
     * null if none does. A file without a string type is logged and never marked.
     */
    private Date findObsoletedDate(GridFSFile toObsolete, List<? extends GridFSFile> files) {
        if (getType(toObsolete).isEmpty()) {
            log.warn("file {} (id={}) has no type", toObsolete.getFilename(), toObsolete.getId());
        } else {
            for (GridFSFile file : files) {
                if (obsoletes(file, toObsolete)) {
                    return file.getUploadDate();
                }
            }
        }
        return null;
    }

    /**
     * Only a main archive can supersede another file, and never itself. It must either be a later
     * upload of exactly the same main type, or have a type that starts with the other file's type
     * and a later start time. Example: a file of type T started at 10:00 is superseded by a
     * T:main: file started at 11:00.
     */
    private boolean obsoletes(GridFSFile file, GridFSFile toObsolete) {
        return file != toObsolete && isMain(file)
                && (obsoletesMain(file, toObsolete) || obsoletesOther(file, toObsolete));
    }

    private boolean isMain(GridFSFile file) {
        return getType(file).endsWith(TAG_MAIN);
    }

    private boolean obsoletesMain(GridFSFile file, GridFSFile toObsolete) {
        return getType(file).equals(getType(toObsolete))
                && file.getUploadDate().after(toObsolete.getUploadDate());
    }

    private boolean obsoletesOther(GridFSFile file, GridFSFile toObsolete) {
        return getType(file).startsWith(getType(toObsolete))
                && getStartDate(file).after(getStartDate(toObsolete));
    }

    /**
     * A missing or non-string type reads as the empty string, which findObsoletedDate treats as
     * having no type.
     */
    private String getType(GridFSFile file) {
        Object o = file.getMetaData().get(PROP_TYPE);
        return o instanceof String ? (String) o : "";
    }

    /**
     * A missing or non-Date start reads as the epoch, so such a file counts as older than any file
     * with a later real start time.
     */
    private Date getStartDate(GridFSFile file) {
        Object o = file.getMetaData().get(PROP_START);
        return o instanceof Date ? (Date) o : new Date(0);
    }

}
