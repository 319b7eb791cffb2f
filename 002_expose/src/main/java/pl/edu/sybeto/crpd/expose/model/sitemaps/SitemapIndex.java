/*
 * A sitemapindex document that lists other documents as sitemap entries, written after its links
 * and metadata. Entries are appended with add or addAll and read back through a read-only view;
 * the list starts empty, so appending also works on an instance JAXB built.
 */
package pl.edu.sybeto.crpd.expose.model.sitemaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.edu.sybeto.crpd.expose.model.rs.Link;
import pl.edu.sybeto.crpd.expose.model.rs.Metadata;

@XmlRootElement(name = "sitemapindex")
@XmlType(propOrder = {"links", "meta", "sitemaps"})
public class SitemapIndex extends Document {

	@XmlElement(name = "sitemap")
	private List<URL> sitemaps = new ArrayList<>();

	SitemapIndex() {}
	
	public SitemapIndex(String filename, Metadata md, Link... links) {
		super(filename, md, links);
	}

	public void add(URL sitemapUrl) {
		this.sitemaps.add(sitemapUrl);
	}
	
	public void addAll(List<URL> sitemapUrls) {
		this.sitemaps.addAll(sitemapUrls);
	}
	
	public List<URL> getSitemaps() {
		return Collections.unmodifiableList(this.sitemaps);
	}
}
