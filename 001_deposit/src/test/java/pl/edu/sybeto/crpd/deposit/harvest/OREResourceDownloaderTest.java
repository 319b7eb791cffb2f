/*
 * Tests OREResourceDownloader against a local HTTP server that answers every request with its own
 * path as the body. Downloads go into a temporary folder that is new for each test. An ORE map is
 * built as an Atom entry with one aggregates link per URL, and the tests check how files are
 * named, what they contain and that a non-HTTP link is refused.
 */
package pl.edu.sybeto.crpd.deposit.harvest;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OREResourceDownloaderTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so file names never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private HttpServer http;

    @Before
    public void startHttp() throws IOException {
        // every path answers with its own text
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context on "/" serves every path. The body is the path's bytes in the platform
        // charset, and the content length is their count.
        http.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    @After
    public void stopHttp() {
        http.stop(0);
    }

    @Test
    public void namesFilesByTheLastPathSegmentOrAGeneratedName() throws IOException {
        String base = "http://localhost:" + http.getAddress().getPort();
        OREResourceDownloader downloader = new OREResourceDownloader(dir.getRoot().toPath());

        // The first link yields thesis.pdf with its query dropped. The second would reuse that
        // name, so it gets resource1. The third ends in a slash and has no last segment, so it
        // gets resource2.
        downloader.download(oreMap(base + "/a/thesis.pdf?sequence=1", base + "/b/thesis.pdf", base + "/c/"));

        List<String> names = new ArrayList<>();
        for (Path p : downloader.getDownloadedResources()) {
            names.add(p.getFileName().toString());
        }
        assertEquals(Arrays.asList("thesis.pdf", "resource1", "resource2"), names);
        // The second file holds its own request path, which shows it was fetched from /b and not
        // copied from the first link.
        assertEquals("/b/thesis.pdf", new String(Files.readAllBytes(downloader.getDownloadedResources().get(1))));
    }

    @Test(expected = IOException.class)
    public void refusesAResourceThatIsNotHttp() throws IOException {
        // A file: URI from the temporary folder must make download throw IOException.
        new OREResourceDownloader(dir.getRoot().toPath()).download(oreMap(dir.newFile("local.pdf").toURI().toString()));
    }

    /**
     * Links are added in argument order, and the name assertions rely on that order.
     */
    private static Element oreMap(String... hrefs) {
        Element entry = DocumentHelper.createElement(DocumentHelper.createQName("entry",
                DocumentHelper.createNamespace("atom", OREResourceDownloader.MAP_NS)));
        for (String href : hrefs) {
            entry.addElement("atom:link", OREResourceDownloader.MAP_NS)
                    .addAttribute("rel", "http://www.openarchives.org/ore/terms/aggregates").addAttribute("href", href);
        }
        return entry;
    }
}
