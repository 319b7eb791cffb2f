/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.orgunits;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A list of organisational units. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgUnitListType", propOrder = {"orgUnit"})
public class OrgUnitListType {

    protected List<OrgUnitType> orgUnit;

    /** The live list, never null; add to it to fill the list. */
    public List<OrgUnitType> getOrgUnit() {
        if (orgUnit == null) {
            orgUnit = new ArrayList<OrgUnitType>();
        }
        return this.orgUnit;
    }
}
