/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** One role of a user, with the OPI id of its institution when the role has one (else null). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleWrapper", propOrder = {"roleName", "instituteId"})
public class RoleWrapper {

    protected String roleName;
    protected Long instituteId;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String value) {
        this.roleName = value;
    }

    public Long getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(Long value) {
        this.instituteId = value;
    }
}
