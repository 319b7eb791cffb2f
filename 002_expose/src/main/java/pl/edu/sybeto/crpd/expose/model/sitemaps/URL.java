/*
 * One sitemap entry: location, optional last-modified time, links and metadata, written in that
 * order. The two-argument constructor passes no links, giving an empty fixed-size list; the
 * one-argument constructor leaves metadata and links null, so neither is written.
 */
package pl.edu.sybeto.crpd.expose.model.sitemaps;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import pl.edu.sybeto.crpd.expose.model.Utils;
import pl.edu.sybeto.crpd.expose.model.rs.Metadata;

@XmlType(propOrder = {"loc", "lastmod", "links", "meta"})
public class URL extends RSExtensions {

	@XmlElement private String loc;
	@XmlElement private XMLGregorianCalendar lastmod;

	URL() {
	}

	public URL(String loc, Date lastmod, Metadata md) {
		this(loc, md);
		this.lastmod = Utils.toXMLGregorianCalendar(lastmod);
	}

	public URL(String loc, Metadata md) {
		super(md);
		this.loc = loc;
	}

	public URL(String loc) {
		this.loc = loc;
	}

	public Date getLastmod() {
		return Utils.toDate(lastmod);
	}
}
