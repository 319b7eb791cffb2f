/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Response of LoginSoap.getUserId: the user's id, null when no user has the e-mail. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetUserServiceResultType", propOrder = {"id"})
@XmlRootElement(name = "getUserIdResponse")
public class GetUserServiceResultType {

    protected Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }
}
