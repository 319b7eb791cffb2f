/*
 * Stand-in (stubs/): starts the outside servers that CRPD needs for a local run, on this machine
 * only: the MongoDB stand-in (mongo-java-server, in memory), the OPI stand-in (OpiStandIn)
 * and the OAI-PMH stand-in of a university's repository (OaiPmhStandIn).
 * Runs until the process is stopped.
 */
package pl.edu.sybeto.crpd.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class StandIns {

    public static void main(String[] args) throws Exception {
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", Integer.parseInt(System.getProperty("mongo.port", "27017")));
        System.out.println("OPI stand-in on port " + OpiStandIn.start(Integer.parseInt(System.getProperty("opi.port", "8091"))));
        OaiPmhStandIn.start(Integer.parseInt(System.getProperty("oai.port", "8092")));
        System.out.println("Stand-ins started");
    }
}
