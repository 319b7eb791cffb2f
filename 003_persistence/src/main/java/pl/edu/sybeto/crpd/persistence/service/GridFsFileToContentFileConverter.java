/*
 * Builds ContentFile objects from MongoDB GridFS file entries, copying the id, name, length and
 * MD5 plus two metadata fields, requestDate and thesisMetadataId. The list variant and the raw
 * DBObject variant both funnel into the single GridFSFile conversion, so a change to the field
 * mapping there applies to all three entry points.
 */
package pl.edu.sybeto.crpd.persistence.service;

import com.google.common.collect.Lists;
import com.mongodb.DBObject;
import com.mongodb.gridfs.GridFSFile;

import java.util.Date;
import java.util.List;

import pl.edu.sybeto.crpd.persistence.model.ContentFile;

public final class GridFsFileToContentFileConverter {

    private GridFsFileToContentFileConverter() {
        throw new IllegalStateException("may not be instantiated");
    }

    public static ContentFile convert(GridFSFile fsFile) {
        ContentFile contentFile = new ContentFile();
        // The id is kept as its string form, whatever type GridFS stores it as.
        contentFile.setFileId(fsFile.getId().toString());
        contentFile.setFilename(fsFile.getFilename());
        contentFile.setLength(fsFile.getLength());
        contentFile.setMd5(fsFile.getMD5());
        // The casts expect requestDate stored as a Date and thesisMetadataId as a String; any
        // other stored type throws ClassCastException.
        contentFile.setRequestDate((Date)fsFile.getMetaData().get("requestDate"));
        contentFile.setThesisMetadataId((String)fsFile.getMetaData().get("thesisMetadataId"));
        return contentFile;
    }

    public static List<ContentFile> convertAll(List<? extends GridFSFile> fsFiles) {
        List<ContentFile> contentFiles = Lists.newArrayList();
        // The result has one entry per input element, in the input's order.
        for (GridFSFile fsFile : fsFiles) {
            contentFiles.add(convert(fsFile));
        }
        return contentFiles;
    }

    // wraps the raw DBObject in a GridFSFile by copying all of its fields
    public static ContentFile convert(final DBObject fsFile) {
        return convert(new GridFSFile() {{for (String key : fsFile.keySet()) put(key, fsFile.get(key));}});
    }
}
