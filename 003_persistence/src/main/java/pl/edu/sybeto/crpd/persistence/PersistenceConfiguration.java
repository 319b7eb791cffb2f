/*
 * Wires the persistence layer as a Spring configuration. Injected connection settings build one
 * Mongo database factory, and a MongoTemplate and two GridFS templates (the default bucket and a
 * separately qualified one) are built on it. A CXF proxy for the OpiService web service is exposed
 * alongside them. Repository custom implementations are looked up under the "CustomImpl" suffix,
 * and auditing fills the @CreatedBy and @LastModifiedDate fields. After injection, ensureIndexes
 * creates the indexes the model classes rely on for lookups and uniqueness.
 */
package pl.edu.sybeto.crpd.persistence;

import com.mongodb.Mongo;
import com.mongodb.MongoClient;
import com.mongodb.WriteConcern;

import javax.annotation.PostConstruct;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.authentication.UserCredentials;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.config.AbstractMongoConfiguration;
import org.springframework.data.mongodb.config.EnableMongoAuditing;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;
import org.springframework.data.mongodb.core.index.Index;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

import pl.edu.sybeto.crpd.persistence.model.DataClient;
import pl.edu.sybeto.crpd.persistence.model.InstitutionalServer;
import pl.edu.sybeto.sedno.inter.opi.OpiService;

@Configuration
@EnableMongoRepositories(repositoryImplementationPostfix = "CustomImpl")
@EnableMongoAuditing
@ComponentScan
public class PersistenceConfiguration extends AbstractMongoConfiguration {

    /**
     * Connection settings injected from the crpd.db.* properties; they are read when
     * mongoDbFactory builds the client.
     */
    @Value("${crpd.db.host}")
    String host;
    @Value("${crpd.db.port}")
    int port;
    @Value("${crpd.db.name}")
    String dbName;
    @Value("${crpd.db.user}")
    String user;
    @Value("${crpd.db.password}")
    String password;
    @Value("${opi.ws.url}")
    String webServiceURL;
    
    /**
     * GridFS stores files of this bucket in "fs.files", the collection ensureIndexes indexes by
     * name, so the two must change together.
     */
    public static final String GRID_FS_THESIS_CONTENT_BUCKET = "fs";
    
    /**
     * Separate bucket so the ResourceSync-qualified template keeps its files in their own
     * collections.
     */
    private static final String GRID_FS_RESOURCESYNC_BUCKET = "rs";

    @Bean
    public MongoTemplate mongoTemplate() throws Exception {
        return new MongoTemplate(mongoDbFactory());
    }

    @Bean
    public GridFsTemplate gridFsTemplate() throws Exception {
        return new GridFsTemplate(mongoDbFactory(), mappingMongoConverter(), GRID_FS_THESIS_CONTENT_BUCKET);
    }
    

    @Bean
    @Qualifier("ResourceSync")
    public GridFsTemplate resourceSyncGridFsTemplate() throws Exception {
        return new GridFsTemplate(mongoDbFactory(), mappingMongoConverter(), GRID_FS_RESOURCESYNC_BUCKET);
    }
    
     

    @Override
    @Bean
    public SimpleMongoDbFactory mongoDbFactory() throws Exception {
        final UserCredentials userCredentials = new UserCredentials(user, password);
        // Each call creates a MongoClient, but as a @Bean method in a @Configuration class its
        // calls from the other bean methods are routed by Spring to one shared singleton.
        final SimpleMongoDbFactory mongoDbFactory = new SimpleMongoDbFactory(new MongoClient(host, port), dbName, userCredentials);
        // ACKNOWLEDGED makes each write wait for the server's acknowledgement, so write errors
        // surface as exceptions.
        mongoDbFactory.setWriteConcern(WriteConcern.ACKNOWLEDGED);
        return mongoDbFactory;
    }

    @Bean
    public OpiService opiService() {
        // CXF builds a client proxy implementing OpiService that sends every call to the address
        // from opi.ws.url.
        JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
        factory.setServiceClass(OpiService.class);
        factory.setAddress(webServiceURL);
        return (OpiService) factory.create();
    }
    
    /**
     * Runs once after injection; ensureIndex creates an index only if it is missing. The unique
     * indexes make a second DataClient with the same name, or a second InstitutionalServer with
     * the same institutionId, fail on insert.
     */
    @PostConstruct
    public void ensureIndexes() throws Exception {
        mongoTemplate().indexOps("fs.files").ensureIndex(new Index("metadata.thesisMetadataId", Sort.Direction.ASC));
        mongoTemplate().indexOps(DataClient.class).ensureIndex(new Index().unique().on("name", Sort.Direction.ASC));
        mongoTemplate().indexOps(InstitutionalServer.class).ensureIndex(new Index().unique().on("institutionId", Sort.Direction.ASC));
    }

    @Override
    protected String getDatabaseName() {
        return dbName;
    }

    @Override
    public Mongo mongo() {
        return null;
    }
}
