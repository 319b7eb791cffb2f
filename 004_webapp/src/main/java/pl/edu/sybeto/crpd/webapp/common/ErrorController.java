/*
 * Serves the pages that error and access-denied handling forward to, setting the HTTP status
 * itself because these are ordinary mapped handlers. Browser-facing paths return view names.
 * Deposit paths return a body built by DepositResponseFactory inside a ResponseEntity, so deposit
 * clients get a structured error instead of an HTML page.
 */
package pl.edu.sybeto.crpd.webapp.common;

import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_ACCESS_DENIED;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_URL_NOT_FOUND;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import pl.edu.sybeto.crpd.deposit.DepositResponseFactory;

@Controller
public class ErrorController {
  @RequestMapping("/errors/500")
  public String error500(HttpServletResponse response) {
    response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
    return "error";
  }

  @RequestMapping("/errors/accessDenied")
  public String errorAccessDenied(HttpServletResponse response) {
    response.setStatus(HttpStatus.FORBIDDEN.value());
    return "accessDenied";
  }

  @RequestMapping("/errors/404")
  public Object error404(HttpServletRequest request) {
    // Only a PUT gets the deposit-style body with 404, so a PUT to an unknown URL is answered like
    // a deposit call. Every other method gets the HTML view, and this branch leaves the response
    // status untouched.
    if (request.getMethod().equals(RequestMethod.PUT.name())) {
      return new ResponseEntity<>(
              DepositResponseFactory.createErrorResponse(ERROR_URL_NOT_FOUND, ""),
              HttpStatus.NOT_FOUND);
    } else {
      return "error404";
    }
  }

  @RequestMapping("/errors/deposit/accessDenied")
  public Object errorDepositAccessDenied(HttpServletRequest request) {
      // Unlike the 404 handler, this one answers with the deposit body for any request method.
      return new ResponseEntity<>(
              DepositResponseFactory.createErrorResponse(ERROR_ACCESS_DENIED, ""),
              HttpStatus.FORBIDDEN);
  }
}
