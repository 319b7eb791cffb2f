/*
 * Supplies the md metadata and ln links that every sitemap document and entry carries;
 * @XmlElementRef writes them under their own element names, and the varargs constructor wraps the
 * links in a fixed-size list.
 */
package pl.edu.sybeto.crpd.expose.model.sitemaps;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlTransient;

import pl.edu.sybeto.crpd.expose.model.rs.Link;
import pl.edu.sybeto.crpd.expose.model.rs.Metadata;

@XmlTransient
abstract class RSExtensions {
	@XmlElementRef
	private Metadata meta;

	@XmlElementRef
	private List<Link> links;

	RSExtensions() {}

	RSExtensions(Metadata md, List<Link> links) {
		this.meta = md;
		this.links = links;
	}

	RSExtensions(Metadata md, Link... links) {
		this(md, Arrays.asList(links));
	}
	
	public Metadata getMetadata() {
		return meta;
	}
}
