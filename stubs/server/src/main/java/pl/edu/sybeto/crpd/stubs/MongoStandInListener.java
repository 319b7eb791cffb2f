/*
 * Stand-in (stubs/): starts the MongoDB stand-in (mongo-java-server, in memory) for a test run.
 * Surefire registers it as a JUnit listener; it takes a free port on 127.0.0.1 and points
 * crpd.db.host and crpd.db.port at it, which take precedence over the settings files.
 */
package pl.edu.sybeto.crpd.stubs;

import java.net.InetSocketAddress;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandInListener extends RunListener {

    private MongoServer server;

    @Override
    public void testRunStarted(Description description) {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        System.setProperty("crpd.db.host", address.getHostString());
        System.setProperty("crpd.db.port", String.valueOf(address.getPort()));
    }

    @Override
    public void testRunFinished(Result result) {
        server.shutdownNow();
    }
}
