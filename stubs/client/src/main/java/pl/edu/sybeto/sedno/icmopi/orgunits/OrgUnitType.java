/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.orgunits;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** One organisational unit. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgUnitType", propOrder = {"id", "name", "code", "type", "baseUnit"})
public class OrgUnitType {

    protected Long id;
    protected String name;
    protected String code;
    protected OrgUnitKindType type;
    protected boolean baseUnit;

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public OrgUnitKindType getType() {
        return type;
    }

    public void setType(OrgUnitKindType value) {
        this.type = value;
    }

    public boolean isBaseUnit() {
        return baseUnit;
    }

    public void setBaseUnit(boolean value) {
        this.baseUnit = value;
    }
}
