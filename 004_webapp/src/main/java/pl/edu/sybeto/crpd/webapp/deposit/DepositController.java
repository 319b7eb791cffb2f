/*
 * Handles a thesis deposit sent as a zip body and turns every failure into a JSON
 * `DepositResponse` with a matching HTTP status. `depositThesis` checks the HTTP method and
 * content type first. It then resolves the institution, asks the voter whether deposit is granted
 * for it, and streams the request body to `DepositService` with the caller's name and client IP.
 * Problems are raised as exceptions, and the three `@ExceptionHandler` methods map them to
 * responses: `DepositException` gives 400 or 404, `AccessDeniedException` gives 403, and any other
 * exception gives 500. The order matters because the permission check needs the resolved
 * institution.
 */
package pl.edu.sybeto.crpd.webapp.deposit;

import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_ACCESS_DENIED;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_INTERNAL_SERVER_ERROR;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_NOT_BASIC_ORG_UNIT;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_NO_INSTITUTION_WITH_THE_GIVEN_CODE;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_UNSUPPORTED_HTTP_CONTENT_TYPE;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.ERROR_UNSUPPORTED_HTTP_METHOD;
import static pl.edu.sybeto.crpd.deposit.DepositResponseMainMessages.OK_MESSAGE;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import pl.edu.sybeto.crpd.deposit.DepositException;
import pl.edu.sybeto.crpd.deposit.DepositResponse;
import pl.edu.sybeto.crpd.deposit.DepositResponseFactory;
import pl.edu.sybeto.crpd.deposit.service.DepositService;
import pl.edu.sybeto.crpd.persistence.dto.UserContext;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.InstitutionCode;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.crpd.webapp.thesis.ThesisAccessDecisionVoter;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserService;
import pl.edu.sybeto.crpd.webapp.util.IpAddressExtractor;

@RestController
public class DepositController {
    private static Logger log = LoggerFactory.getLogger(DepositController.class);

    private static final String SUPPORTED_CONTENT_TYPE = "application/zip";

    @Autowired
    private InstitutionRepository institutionRepository;

    @Autowired
    private DepositService depositService;

    @Autowired
    private ThesisAccessDecisionVoter thesisAccessDecisionVoter;

    @Autowired
    private CurrentUserService currentUserService;

    /**
     * No `method` is set on the mapping, so every HTTP method reaches this handler, and
     * `checkRequestMethod` rejects the non-PUT ones with a `DepositResponse` body. The `.+`
     * pattern keeps the whole last path segment, dots included, so an id like `abc.v1` is not cut
     * at the dot. Both headers are optional and arrive as null when they are absent.
     */
    @RequestMapping(value={"/institutions/{topCode}/theses/{thesisExternalId:.+}",
            "/institutions/{topCode}/{subCode}/theses/{thesisExternalId:.+}"})
    public ResponseEntity<DepositResponse> depositThesis(InstitutionCode institutionCode,
                                                         @PathVariable("thesisExternalId") String thesisExternalId,
                                                         @RequestHeader(value = "Content-Length", required = false) Long contentLength,
                                                         @RequestHeader(value = "Content-Type", required = false) String contentType,
                                                         HttpServletRequest request) throws IOException {
        checkRequestMethod(request);
        checkContentType(contentType);

        // The institution is looked up only after the cheap request checks pass, so a wrong method
        // or content type never touches the repository.
        Institution institution = findInstitution(institutionCode.value());

        // This runs after `findInstitution` because the voter decides per institution.
        thesisAccessDecisionVoter.checkThesisDepositGranted(institution);

        // Records who deposited and from which client address, for the deposit service.
        UserContext userCtx = new UserContext(currentUserService.getCurrentUserFullName(), IpAddressExtractor.extractClientIp(request));

        // `contentLength` is passed on as received and may be null. The service reads the body
        // stream itself, so the controller never buffers the zip.
        depositService.depositThesis(institution, thesisExternalId, request.getInputStream(), contentLength, userCtx);
        // The returned path is built from the string form of `institutionCode` and the external
        // id.
        return new ResponseEntity<>(DepositResponseFactory.createOkResponse(OK_MESSAGE,
                "/institutions/"+institutionCode+"/theses/"+thesisExternalId), HttpStatus.OK);
    }

    private void checkRequestMethod(HttpServletRequest request) {
        // The method name is compared exactly with "PUT". For example, a POST fails with details
        // "POST, only PUT allowed".
        if (!request.getMethod().equals(RequestMethod.PUT.name()))
            throw new DepositException(ERROR_UNSUPPORTED_HTTP_METHOD, request.getMethod() + ", only PUT allowed");
    }

    private void checkContentType(String contentType) {
        // `equals` is called on the constant, so a missing header (null) is rejected without a
        // `NullPointerException`, with details "null, only application/zip allowed". The match is
        // exact, so a value carrying parameters such as "application/zip; charset=x" is rejected
        // too.
        if (!SUPPORTED_CONTENT_TYPE.equals(contentType))
            throw new DepositException(ERROR_UNSUPPORTED_HTTP_CONTENT_TYPE, contentType + ", only " +
                    SUPPORTED_CONTENT_TYPE + " allowed");
    }

    @ExceptionHandler(DepositException.class)
    public ResponseEntity<DepositResponse> depositException(DepositException de) {
        // The exception and its stack trace are logged at warn level with an empty message.
        log.warn("", de);

        // Method, content-type and non-basic-unit errors all stay 400. Only an unknown institution
        // code is treated as a missing resource and gets 404.
        HttpStatus httpStatus = HttpStatus.BAD_REQUEST;
        if (ERROR_NO_INSTITUTION_WITH_THE_GIVEN_CODE.equals(de.getMainMessage())) {
            httpStatus = HttpStatus.NOT_FOUND;
        }

        return new ResponseEntity<>(DepositResponseFactory.createErrorResponse(de.getMainMessage(), de.getDetails()), httpStatus);
    }

    @ExceptionHandler(AccessDeniedException.class)
    public ResponseEntity<DepositResponse> accessException(AccessDeniedException de) {
        log.warn("", de);
        // The response details carry the access-denied exception's message.
        return new ResponseEntity<>(DepositResponseFactory.createErrorResponse(ERROR_ACCESS_DENIED, de.getMessage()), HttpStatus.FORBIDDEN);
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<DepositResponse> exception(Exception de) {
        log.warn("", de);
        // The exception's message is not put in the response; the details are left empty and only
        // the log has the cause.
        return new ResponseEntity<>(DepositResponseFactory.createErrorResponse(ERROR_INTERNAL_SERVER_ERROR, ""),
                HttpStatus.INTERNAL_SERVER_ERROR);
    }


    /**
     * Fails in two ways. An unknown code throws with the code as details and is later mapped to
     * 404. A known code that is not a basic organisational unit throws and is later mapped to 400.
     */
    private Institution findInstitution(String institutionCode) throws DepositException {
        Institution institution = institutionRepository.findOneByCode(institutionCode);
        if (institution == null) {
            throw new DepositException(ERROR_NO_INSTITUTION_WITH_THE_GIVEN_CODE, institutionCode);
        }
        if (!institution.isBasicOrgUnit()) {
            throw new DepositException(ERROR_NOT_BASIC_ORG_UNIT, "institution code = " + institutionCode);
        }
        return institution;
    }

}
