/*
 * A urlset document: links and metadata, then one url element per entry. The entry list passed in
 * is kept as given, so later changes the caller makes to it appear in the output.
 */
package pl.edu.sybeto.crpd.expose.model.sitemaps;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.edu.sybeto.crpd.expose.model.rs.Link;
import pl.edu.sybeto.crpd.expose.model.rs.Metadata;

@XmlRootElement(name = "urlset")
@XmlType(propOrder = {"links", "meta", "urls"})
public class URLSet extends Document {

	@XmlElement(name = "url")
	private List<URL> urls;

	URLSet() {
	}

	public URLSet(String filename, Metadata md, List<Link> links, List<URL> urls) {
		super(filename, md, links);
		this.urls = urls;
	}
}
