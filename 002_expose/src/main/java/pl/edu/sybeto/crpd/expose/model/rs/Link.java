/*
 * A link written as element ln with rel and href attributes, with rel rendered as "up" or "index";
 * the no-argument constructor serves JAXB unmarshalling.
 */
package pl.edu.sybeto.crpd.expose.model.rs;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ln")
public class Link {
	public enum Rel {
		@XmlEnumValue("up") UP,
		@XmlEnumValue("index") INDEX,
	}

	@XmlAttribute private Rel rel;
	@XmlAttribute private String href;
	
	Link() {}
	
	public Link(final Rel rel, final String uri) {
		this.rel = rel;
		this.href = uri;
	}
}
