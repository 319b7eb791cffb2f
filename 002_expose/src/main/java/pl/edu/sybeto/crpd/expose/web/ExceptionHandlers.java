package pl.edu.sybeto.crpd.expose.web;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;

import pl.edu.sybeto.crpd.persistence.common.ObjectNotFoundException;

/**
 * Maps ObjectNotFoundException thrown by controllers in this package to an empty 404 response.
 * Highest precedence puts this advice ahead of other advice for that exception.
 */
@ControllerAdvice(basePackageClasses = ExceptionHandlers.class)
@Order(Ordered.HIGHEST_PRECEDENCE)
class ExceptionHandlers {

	@ExceptionHandler(ObjectNotFoundException.class) @ResponseStatus(HttpStatus.NOT_FOUND)
	public void notFound() {}
}
