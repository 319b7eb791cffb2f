/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Response of LoginSoap.getUserRole: the account status and the user's roles. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetRoleServiceResultType", propOrder = {"status", "roles"})
@XmlRootElement(name = "getUserRoleResponse")
public class GetRoleServiceResultType {

    protected RoleStatus status;
    protected RolesList roles;

    public RoleStatus getStatus() {
        return status;
    }

    public void setStatus(RoleStatus value) {
        this.status = value;
    }

    public RolesList getRoles() {
        return roles;
    }

    public void setRoles(RolesList value) {
        this.roles = value;
    }
}
