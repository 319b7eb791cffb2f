/*
 * Stand-in (stubs/): starts the outside servers that CRPD needs for a local run, on this machine
 * only: the MongoDB stand-in (mongo-java-server, in memory). Runs until the process is stopped.
 */
package pl.edu.sybeto.crpd.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class StandIns {

    public static void main(String[] args) throws Exception {
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", Integer.parseInt(System.getProperty("mongo.port", "27017")));
        System.out.println("Stand-ins started");
    }
}
