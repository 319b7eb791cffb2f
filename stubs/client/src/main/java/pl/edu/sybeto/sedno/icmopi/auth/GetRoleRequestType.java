/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Request of LoginSoap.getUserRole: e-mail and MD5 hash of the salted password. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetRoleRequestType", propOrder = {"email", "md5"})
@XmlRootElement(name = "getUserRoleRequest")
public class GetRoleRequestType {

    protected String email;
    protected String md5;

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String value) {
        this.md5 = value;
    }
}
