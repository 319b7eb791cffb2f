/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.orgunits;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response of OpiService.getOrgUnitList; the caller reads getOrgUnitList().getOrgUnit().
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetOrgUnitListResponseType", propOrder = {"orgUnitList"})
@XmlRootElement(name = "getOrgUnitListResponse")
public class GetOrgUnitListResponseType {

    protected OrgUnitListType orgUnitList;

    public OrgUnitListType getOrgUnitList() {
        return orgUnitList;
    }

    public void setOrgUnitList(OrgUnitListType value) {
        this.orgUnitList = value;
    }
}
