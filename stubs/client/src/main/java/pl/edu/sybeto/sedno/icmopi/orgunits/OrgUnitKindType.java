/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.orgunits;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/** Kind of an organisational unit (only the kinds CRPD's callers name). */
@XmlType(name = "OrgUnitKindType")
@XmlEnum
public enum OrgUnitKindType {
    PUBLIC_UNIVERSITY,
    NONPUBLIC_UNIVERSITY,
    ECCLESIASTICAL_UNIVERSITY
}
