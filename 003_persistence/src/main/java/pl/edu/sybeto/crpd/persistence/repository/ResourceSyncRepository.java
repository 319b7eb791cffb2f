package pl.edu.sybeto.crpd.persistence.repository;

import java.io.OutputStream;
import java.util.Date;

import org.springframework.core.io.Resource;

/**
 * Store for ResourceSync archive files. Several revisions may share a file name, and reads return
 * the newest one.
 */
public interface ResourceSyncRepository {

    /**
     * Returns a stream; everything written to it is stored in the repository.
     * 
     * @param filename
     *            file name
     * @param start
     *            time of the RS archive generation, used for obsolescence detection
     * @param type
     *            archive type, used for obsolescence detection
     * @param main
     *            main archive, used for obsolescence detection
     */
    OutputStream outputStream(final String filename, final Date start, final String type, final boolean main);

    /**
     * Return latest revision of the resource.
     * 
     * @throws ObjectNotFoundException
     *             if object does not exist
     */
    Resource findOneAsResource(String filename);

}
