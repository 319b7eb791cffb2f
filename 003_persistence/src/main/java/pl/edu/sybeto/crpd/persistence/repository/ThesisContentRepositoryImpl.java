/*
 * Keeps each thesis content file as a GridFS file whose metadata holds the owning thesis metadata
 * id, the request date and an archived flag, and the lookups by thesis filter on those metadata
 * fields. Files are written only through store, which sets archived to false. Archiving flips that
 * flag in place instead of removing data, so getActiveContentFiles and getArchivedContentFiles
 * split one set of files by the flag, and only the two deleteContentFiles methods remove GridFS
 * files. Reads by file id go through getGridFSDBFile, which turns a missing file into
 * ObjectNotFoundException, while processFiles walks the raw fs.files collection through
 * MongoTemplate.
 */
package pl.edu.sybeto.crpd.persistence.repository;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.gridfs.GridFSDBFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.DocumentCallbackHandler;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;
import pl.edu.sybeto.crpd.persistence.model.ContentFile;
import pl.edu.sybeto.crpd.persistence.service.GridFsFileToContentFileConverter;

/**
 * Stores thesis content files in GridFS.
 */
@Service("thesisContentRepository")
public class ThesisContentRepositoryImpl implements ThesisContentRepository {

    @Autowired
    private GridFsTemplate gridFsTemplate;

    @Autowired
    private ThesisMetadataRepository thesisMetadataRepository;

    @Autowired
    private MongoTemplate mongo;

    @Override
    public void storeContentFile(String thesisMetadataId, Date requestDate, File thesisContentFile) throws IOException {
        // The thesis metadata must already be saved; otherwise checkArgument throws
        // IllegalArgumentException before any file is opened.
        Preconditions.checkArgument(thesisMetadataRepository.exists(thesisMetadataId));

        // try-with-resources closes the stream even when the GridFS write fails, and the stored
        // filename is the file's own name without its directory.
        try (FileInputStream fileInputStream = new FileInputStream(thesisContentFile)) {
            store(fileInputStream, thesisContentFile.getName(), thesisMetadataId, requestDate);
        }
    }

    @Override
    public void storeContentFiles(String thesisMetadataId, Date requestDate, Collection<File> thesisContentFiles)
            throws IOException {
        // Files are stored one by one in iteration order; if one throws, those before it stay
        // stored and the rest are not attempted.
        for (File file : thesisContentFiles) {
            storeContentFile(thesisMetadataId, requestDate, file);
        }
    }

    @Override
    public void deleteContentFiles(String thesisMetadataId) throws IOException {
        // Matches on thesis metadata id alone, so both archived and active files of that thesis
        // are removed.
        gridFsTemplate.delete(metadataFilesQuery(thesisMetadataId));
    }

    @Override
    public void deleteContentFiles(Collection<String> fileIds) {
        gridFsTemplate.delete(Query.query(Criteria.where("_id").in(fileIds)));
    }

    @Override
    public void archiveContentFiles(String thesisMetadataId) {
        // Only files still marked active are loaded, so already archived ones are not saved again.
        archiveGridFsFiles(gridFsTemplate.find(metadataFilesQuery(thesisMetadataId, false)));
    }

    @Override
    public void archiveContentFiles(Collection<String> fileIds) {
        archiveGridFsFiles(gridFsTemplate.find(Query.query(Criteria.where("_id").in(fileIds))));
    }

    @Override
    public List<ContentFile> getActiveContentFiles(String thesisMetadataId) {
        return GridFsFileToContentFileConverter.convertAll(gridFsTemplate.find(metadataFilesQuery(thesisMetadataId,
                false)));
    }

    @Override
    public List<ContentFile> getArchivedContentFiles(String thesisMetadataId) {
        return GridFsFileToContentFileConverter.convertAll(gridFsTemplate.find(metadataFilesQuery(thesisMetadataId,
                true)));
    }

    @Override
    public ContentFile getActiveContentFile(String thesisMetadataId, String filename) {
        // Finds the active file with this exact name and returns null, rather than throwing, when
        // there is none.
        GridFSDBFile file = gridFsTemplate.findOne(metadataFileQuery(thesisMetadataId, filename));
        return file != null ? GridFsFileToContentFileConverter.convert(file) : null;
    }

    @Override
    public ContentFile getContentFile(String contentFileId) {
        return GridFsFileToContentFileConverter.convert(getGridFSDBFile(contentFileId));
    }

    @Override
    public ContentFile getContentFileFromThesisMetadata(String thesisMetadataId, String contentFileId) {
        ContentFile contentFile = getContentFile(contentFileId);
        if (contentFile == null) {
            throw new ObjectNotFoundException(ContentFile.class, contentFileId);
        }

        // A file id that exists but whose metadata names another thesis is rejected, so the
        // returned file always belongs to the given thesis.
        if (!contentFile.getThesisMetadataId().equals(thesisMetadataId)) {
            throw new IllegalArgumentException("contentFile with id=" + contentFileId
                    + " does not belong to thesis metadata with id=" + thesisMetadataId);
        }

        return contentFile;
    }

    @Override
    public InputStream getInputStream(String contentFileId) {
        // An unknown id throws ObjectNotFoundException from getGridFSDBFile before any stream is
        // opened.
        return getGridFSDBFile(contentFileId).getInputStream();
    }

    @Override
    public void write(String contentFileId, OutputStream outputStream) throws IOException {
        getGridFSDBFile(contentFileId).writeTo(outputStream);

    }

    @Override
    public void processFiles(final ContentFileHandler handler) {
        // An empty Query matches every document in fs.files, archived or not, and each raw
        // document is converted and handed to the handler as it is read.
        mongo.executeQuery(new Query(), "fs.files", new DocumentCallbackHandler() {
            @Override
            public void processDocument(DBObject dbObject) {
                handler.process(GridFsFileToContentFileConverter.convert(dbObject));
            }
        });
        // finish is called once, after the last document, and only if executeQuery did not throw.
        handler.finish();
    }

    /*
     * Utils
     */

    public void archiveGridFsFiles(List<GridFSDBFile> gridFsFiles) {
        for (GridFSDBFile gridFsFile : gridFsFiles) {
            // removeField then put replaces the flag in the file's metadata document, and save
            // writes that document back to fs.files without touching the file chunks.
            gridFsFile.getMetaData().removeField("archived");
            gridFsFile.getMetaData().put("archived", true);
            gridFsFile.save();
        }
    }

    private Query metadataFilesQuery(String thesisMetadataId) {
        return Query.query(Criteria.where("metadata.thesisMetadataId").is(thesisMetadataId));
    }

    private Query metadataFilesQuery(String thesisMetadataId, boolean archived) {
        // Exact match on the archived flag: false selects active files, true selects archived
        // ones.
        return Query.query(Criteria.where("metadata.thesisMetadataId").is(thesisMetadataId).and("metadata.archived")
                .is(archived));
    }

    private Query metadataFileQuery(String thesisMetadataId, String filename) {
        return Query.query(Criteria.where("metadata.thesisMetadataId").is(thesisMetadataId).and("filename")
                .is(filename).and("metadata.archived").is(false));
    }

    private GridFSDBFile getGridFSDBFile(String id) {
        GridFSDBFile fsFile = gridFsTemplate.findOne(Query.query(Criteria.where("_id").is(id)));
        if (fsFile == null) {
            throw new ObjectNotFoundException(GridFSDBFile.class, id);
        }
        return fsFile;
    }

    private void store(InputStream thesisContent, String filename, String thesisMetadataId, Date requestDate) {
        Preconditions.checkArgument(thesisMetadataRepository.exists(thesisMetadataId));

        // These keys are the fields the queries above read as metadata.thesisMetadataId and
        // metadata.archived; Guava's ImmutableMap.of rejects null values, so a null id or request
        // date fails here.
        DBObject meta = new BasicDBObject(ImmutableMap.of("thesisMetadataId", thesisMetadataId, "requestDate",
                requestDate, "archived", false));
        gridFsTemplate.store(thesisContent, filename, meta);
    }
}
