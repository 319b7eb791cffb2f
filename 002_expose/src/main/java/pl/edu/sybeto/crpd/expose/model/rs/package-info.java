/**
 * Puts every JAXB element of this package, such as md and ln, in the namespace declared here,
 * written with the prefix rs.
 */
@XmlSchema(namespace = "http://www.openarchives.org/rs/terms/", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.openarchives.org/rs/terms/", prefix = "rs"))
package pl.edu.sybeto.crpd.expose.model.rs;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
