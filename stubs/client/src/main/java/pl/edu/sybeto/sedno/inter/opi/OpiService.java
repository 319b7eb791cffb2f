/* Stand-in (stubs/): OPI SOAP client type, written from CRPD's callers; not the vendor's code. */
package pl.edu.sybeto.sedno.inter.opi;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import pl.edu.sybeto.sedno.icmopi.orgunits.GetOrgUnitListRequestType;
import pl.edu.sybeto.sedno.icmopi.orgunits.GetOrgUnitListResponseType;

/**
 * OPI organisational-unit service: document/literal, BARE. The request and response bodies are the
 * root elements of the orgunits types.
 */
@WebService(targetNamespace = "http://sybeto.edu.pl/sedno/inter/opi", name = "OpiService")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL,
        parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface OpiService {

    @WebMethod(operationName = "getOrgUnitList")
    @WebResult(name = "getOrgUnitListResponse", targetNamespace = "http://sybeto.edu.pl/sedno/icmopi/orgunits",
            partName = "response")
    GetOrgUnitListResponseType getOrgUnitList(
            @WebParam(name = "getOrgUnitListRequest", targetNamespace = "http://sybeto.edu.pl/sedno/icmopi/orgunits",
                    partName = "request")
            GetOrgUnitListRequestType request);
}
