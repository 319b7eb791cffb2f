/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.auth;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** The roles of a user. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RolesList", propOrder = {"role"})
public class RolesList {

    protected List<RoleWrapper> role;

    /** The live list, never null; add to it to fill the list. */
    public List<RoleWrapper> getRole() {
        if (role == null) {
            role = new ArrayList<RoleWrapper>();
        }
        return this.role;
    }
}
