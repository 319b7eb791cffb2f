/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Request of LoginSoap.getUserId: the user's e-mail (login). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetUserIdRequestType", propOrder = {"email"})
@XmlRootElement(name = "getUserIdRequest")
public class GetUserIdRequestType {

    protected String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }
}
