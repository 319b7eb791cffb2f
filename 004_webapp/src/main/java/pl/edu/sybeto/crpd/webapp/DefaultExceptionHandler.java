/*
 * Maps exceptions thrown by controllers to responses. Three handlers set an HTTP status on the
 * response and return a view name, while an oversized upload gets a 400 body holding one localized
 * message. Spring picks the handler whose exception type is closest to the thrown one, so the
 * Exception handler only receives what the three specific handlers do not.
 */
package pl.edu.sybeto.crpd.webapp;

import com.google.common.collect.Lists;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

import pl.edu.sybeto.crpd.persistence.common.ThesisTempLinkNotFoundException;
import pl.edu.sybeto.crpd.webapp.util.ByteUtils;

/**
 * Default controller exception mapper.
 */
@ControllerAdvice
public class DefaultExceptionHandler {
    /**
     * Only the upload-size handler uses it, resolving the message in the locale of the current
     * request.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * The status is written to the response directly because the return value only names the view.
     */
    @ExceptionHandler(Exception.class)
    public String defaultErrorHandler(HttpServletRequest req, HttpServletResponse response, Exception e) throws Exception {
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());

        return "error";
    }

    /**
     * Only denials that reach the controller layer come here; denials raised inside the security
     * filter chains go to the access denied pages set in SecurityConfiguration.
     */
    @ExceptionHandler(AccessDeniedException.class)
    public String accessDenied(HttpServletRequest req, HttpServletResponse response, Exception e) throws Exception {
        response.setStatus(HttpStatus.FORBIDDEN.value());
        return "accessDenied";
    }

    @ExceptionHandler(MaxUploadSizeExceededException.class)
    public ResponseEntity<List<String>> sizeLimitExceededException(MaxUploadSizeExceededException e) {
        // The configured upload limit, formatted by ByteUtils, becomes the first argument of the
        // "uploadMaxSizeExceeded" message.
        String message = messageSource.getMessage("uploadMaxSizeExceeded",
                new Object[] {ByteUtils.humanReadableByteCount(e.getMaxUploadSize(), false)},
                LocaleContextHolder.getLocale());

        return new ResponseEntity<List<String>>(Lists.newArrayList(message),
                HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ThesisTempLinkNotFoundException.class)
    public String thesisTempLinkNotFoundException(ThesisTempLinkNotFoundException e, HttpServletResponse response) {
        response.setStatus(HttpStatus.NOT_FOUND.value());
        return "thesisTempLinkNotFound";
    }
}
