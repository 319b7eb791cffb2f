/*
 * Answers an unauthenticated request to a protected resource with status 401, a Basic challenge
 * and an XML error body. The body is a DepositResponse that the injected JAXB marshaller writes to
 * the response writer.
 */
package pl.edu.sybeto.crpd.webapp.security;

import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_ACCESS_DENIED;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.stream.StreamResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

import pl.edu.sybeto.crpd.deposit.DepositResponse;
import pl.edu.sybeto.crpd.deposit.DepositResponseFactory;

/**
 * Invoked in order to commence authentication of an unauthenticated
 * user who requests a secured HTTP resource.
 * Sends an HTTP Basic challenge together with an XML-based
 * DepositResponse describing the error.
 *
 */
public class DepositBasicAuthenticationEntryPoint implements AuthenticationEntryPoint{
    
    @Autowired
    private Jaxb2Marshaller depositResponseMarshaller;
    
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException)
            throws IOException, ServletException {       
        // The challenge header tells HTTP clients to send Basic credentials; status and content
        // type are set before the writer is obtained, so they apply to the body written after
        // them.
        response.addHeader("WWW-Authenticate", "Basic realm=\"thesis deposit\"");
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        response.setContentType("application/xml");
        // The exception's message becomes the detail text, so provider messages such as the
        // unknown institution code reach the client.
        DepositResponse depositResponse = DepositResponseFactory.createErrorResponse(ERROR_ACCESS_DENIED, authException.getMessage());
        depositResponseMarshaller.marshal(depositResponse, new StreamResult(response.getWriter()));
        // Flushing and then closing the writer commits the XML body as the complete response.
        response.getWriter().flush();
        response.getWriter().close();
    }

}
