/*
 * Base for the top-level sitemap documents: it adds a filename, used to store the document and
 * build its URI, that is kept out of the XML, so documents read back have no filename. MAX_SIZE
 * caps the entries per document.
 */
package pl.edu.sybeto.crpd.expose.model.sitemaps;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

import pl.edu.sybeto.crpd.expose.model.rs.Link;
import pl.edu.sybeto.crpd.expose.model.rs.Metadata;

@XmlTransient
public abstract class Document extends RSExtensions {
	public static final int MAX_SIZE = 50000;
	
	private String filename;
	
	Document() {}
	
	Document(final String filename, final Metadata md, final List<Link> links) {
		super(md, links);
		this.filename = filename;
	}

	Document(final String filename, final Metadata md, final Link... links) {
		this(filename, md, Arrays.asList(links));
	}
	
	@XmlTransient
	public String getFilename() {
		return filename;
	}
}
