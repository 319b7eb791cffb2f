/**
 * Binds this package's JAXB elements to the deposit namespace, with qualified names.
 */
@XmlSchema(namespace = "http://www.sybeto.edu.pl/crpd/deposit", elementFormDefault = XmlNsForm.QUALIFIED)
package pl.edu.sybeto.crpd.deposit;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
