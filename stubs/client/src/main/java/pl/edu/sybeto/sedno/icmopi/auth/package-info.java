/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
@XmlSchema(namespace = "http://sybeto.edu.pl/sedno/icmopi/auth", elementFormDefault = XmlNsForm.QUALIFIED)
package pl.edu.sybeto.sedno.icmopi.auth;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
