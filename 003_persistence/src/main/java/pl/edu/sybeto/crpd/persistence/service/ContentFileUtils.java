/*
 * Static helpers that map between ContentFile objects and plain values. One collects each file's
 * id into a new list. The other builds one ContentFile per java.io.File and carries over only the
 * file's name.
 */
package pl.edu.sybeto.crpd.persistence.service;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collection;
import java.util.List;

import pl.edu.sybeto.crpd.persistence.model.ContentFile;

public final class ContentFileUtils {

    /**
     * Throwing here makes even reflective construction fail, so the class is used only through its
     * static methods.
     */
    private ContentFileUtils() {
        throw new IllegalStateException("may not be instantiated");
    }

    public static Collection<String> extractFileIds(Collection<ContentFile> contentFiles) {
        List<String> contentFileIds = Lists.newArrayList();
        for (ContentFile contentFile : contentFiles) {
            contentFileIds.add(contentFile.getFileId());
        }
        return contentFileIds;
    }

    public static List<ContentFile> convertToContentFiles(Collection<File> files) {
        List<ContentFile> contentFiles = Lists.newArrayList();
        for (File file : files) {
            ContentFile contentFile = new ContentFile();
            // Only the filename is set, so id, length, md5 and the other fields stay at their
            // defaults.
            contentFile.setFilename(file.getName());
            contentFiles.add(contentFile);
        }
        return contentFiles;
    }
}
