/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.icmopi.auth;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * OPI login service: document/literal, BARE. Each request and response body is the root element
 * of the matching type.
 */
@WebService(targetNamespace = "http://sybeto.edu.pl/sedno/icmopi/auth", name = "LoginSoap")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL,
        parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface LoginSoap {

    @WebMethod(operationName = "getUserId")
    @WebResult(name = "getUserIdResponse", targetNamespace = "http://sybeto.edu.pl/sedno/icmopi/auth", partName = "response")
    GetUserServiceResultType getUserId(
            @WebParam(name = "getUserIdRequest", targetNamespace = "http://sybeto.edu.pl/sedno/icmopi/auth", partName = "request")
            GetUserIdRequestType request);

    @WebMethod(operationName = "getUserRole")
    @WebResult(name = "getUserRoleResponse", targetNamespace = "http://sybeto.edu.pl/sedno/icmopi/auth", partName = "response")
    GetRoleServiceResultType getUserRole(
            @WebParam(name = "getUserRoleRequest", targetNamespace = "http://sybeto.edu.pl/sedno/icmopi/auth", partName = "request")
            GetRoleRequestType request);
}
