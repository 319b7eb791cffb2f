/*
 * Downloads the resources aggregated by an Atom-serialized ORE resource map into a target
 * directory and keeps the list of saved paths. Each download reads the map's aggregates links and
 * accepts only http and https URLs. It picks a file name that does not clash with earlier
 * downloads and copies the content there. The counter and the path list persist across calls on
 * one instance.
 */
package pl.edu.sybeto.crpd.deposit.harvest;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.dom4j.Element;
import org.dom4j.Node;

import se.kb.xml.XPathWrapper;

class OREResourceDownloader {

    static final String MAP_NS = "http://www.w3.org/2005/Atom";
    
    private static final ImmutableMap<String, String> NAMESPACE = ImmutableMap.of("atom", MAP_NS);
    private static final String LINK_PATH = "atom:link[@rel='http://www.openarchives.org/ore/terms/aggregates']/@href";
    
    private int counter = 1;
    private Path dir;
    /**
     * getDownloadedResources returns this list directly, so callers see later additions and can
     * modify it.
     */
    private ArrayList<Path> resources = new ArrayList<>();
    
    OREResourceDownloader(Path target) {
        this.dir = target;
    }
    
    List<Path> getDownloadedResources() {
        return resources;
    }
    
    void download(Element oreMap) throws IOException {
        for (Node n : new XPathWrapper(oreMap, NAMESPACE).selectNodes(LINK_PATH)) {
            URL url = new URL(n.getText());
            // The protocol is checked before anything is written. A rejected URL aborts the loop,
            // leaving earlier downloads on disk and in the list.
            checkProtocol(url);
            Path target = targetPath(url);
            FileUtils.copyURLToFile(url, target.toFile());
            resources.add(target);
        }
    }
    
    // aggregated resources are fetched over http(s) only
    private static void checkProtocol(URL url) throws IOException {
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new IOException("Unsupported protocol of an aggregated resource: " + url);
        }
    }

    // uses the last segment of the URL path, or a generated name if it is missing or already taken
    private Path targetPath(URL url) {
        final String urlPath = url.getPath();
        Path fileName = (urlPath.isEmpty() || urlPath.endsWith("/")) ? Paths.get(generateName())
                : Paths.get(urlPath).getFileName();

        Path target = dir.resolve(fileName);        
        // Clashes are checked only against this instance's own downloads, not against files
        // already in the directory. For example, two links ending in /file.pdf give file.pdf and
        // then resource1, if no name was generated before.
        while (resources.contains(target)) {
            target = dir.resolve(generateName());
        }
        
        return target;
    }

    private String generateName() {
        return "resource" + counter++;
    }
}
