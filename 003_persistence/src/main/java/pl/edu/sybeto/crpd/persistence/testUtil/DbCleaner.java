package pl.edu.sybeto.crpd.persistence.testUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

/**
 * Empties the database for test data generation: removes the documents of every collection, the
 * GridFS buckets included, and keeps their indexes. System collections are left alone.
 */
@Component
public class DbCleaner {

    @Autowired
    private MongoTemplate mongoTemplate;

    public void clean() {
        for (String collectionName : mongoTemplate.getCollectionNames()) {
            if (!collectionName.startsWith("system.")) {
                mongoTemplate.remove(new Query(), collectionName);
            }
        }
    }

}
