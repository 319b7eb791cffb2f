/*
 * Serves stored ResourceSync documents as XML by file name, and answers the well-known
 * ResourceSync URI with the source description document.
 */
package pl.edu.sybeto.crpd.expose.web;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import pl.edu.sybeto.crpd.persistence.repository.ResourceSyncRepository;

@RestController
public class ResourceSyncController {
	/**
	 * The .+ pattern keeps the extension in filename, so a request for resourcelist.xml yields
	 * resourcelist.xml and not resourcelist.
	 */
	public static final String URI_TEMPLATE = "/data/rs/{filename:.+}";
	private static final String WELL_KNOWN_URI = "/.well-known/resourcesync";

	@Autowired ResourceSyncRepository rs;

	@RequestMapping(method = RequestMethod.GET, value = URI_TEMPLATE, produces = "application/xml")
	Resource getDocument(@PathVariable String filename) {
		return rs.findOneAsResource(filename);
	}

	@RequestMapping(method = RequestMethod.GET, value = WELL_KNOWN_URI, produces = "application/xml")
	Resource getSourceDescription() {
		// This is the same name under which the exposure configuration stores the source
		// description at startup, so the well-known URI returns that document.
		return getDocument("description.xml");
	}
}
