/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.orgunits;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of OpiService.getOrgUnitList: either all top-level units, or the direct children of one
 * unit. Both fields are optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetOrgUnitListRequestType", propOrder = {"allTopLevelUnits", "parentOrgUnitId"})
@XmlRootElement(name = "getOrgUnitListRequest")
public class GetOrgUnitListRequestType {

    protected Boolean allTopLevelUnits;
    protected Long parentOrgUnitId;

    public Boolean isAllTopLevelUnits() {
        return allTopLevelUnits;
    }

    public void setAllTopLevelUnits(Boolean value) {
        this.allTopLevelUnits = value;
    }

    public Long getParentOrgUnitId() {
        return parentOrgUnitId;
    }

    public void setParentOrgUnitId(Long value) {
        this.parentOrgUnitId = value;
    }
}
