/*
 * Unchecked exception carrying only a caller-supplied message, for a missing thesis temporary
 * link.
 */
package pl.edu.sybeto.crpd.persistence.common;

public class ThesisTempLinkNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ThesisTempLinkNotFoundException(String message) {
        super(message);
    }

}
