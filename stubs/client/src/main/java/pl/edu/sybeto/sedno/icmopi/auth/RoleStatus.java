/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.auth;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Account status returned by LoginSoap.getUserRole. The callers name the three failures; OK stands
 * for the success status they let pass (the caller calls getStatus().equals(...), so a successful
 * answer needs a non-null status).
 */
@XmlType(name = "RoleStatus")
@XmlEnum
public enum RoleStatus {
    OK,
    NOT_EXIST,
    USER_NOT_ACTIVE,
    PASSWORD_INVALID
}
