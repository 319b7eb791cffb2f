/*
 * Signals an authentication timeout as a Spring Security AuthenticationException that carries a
 * bundle message code. Without arguments it keeps the default timeout code and a fixed exception
 * text. With an argument, the given code serves as both.
 */
package pl.edu.sybeto.crpd.webapp.security.exception;

import org.springframework.security.core.AuthenticationException;

public class AuthenticationTimeoutException extends AuthenticationException implements
        MessageableException
{
    private static final long serialVersionUID = 1L;

    /**
     * Odpowiedni komunikat z loginMessages.properties
     */
    private String messageCode = "loginError.timeout";

    /**
     * @param messageCode Odpowiedni komunikat z loginMessages.properties
     */
    public AuthenticationTimeoutException(String messageCode)
    {
        super(messageCode);
        // This replaces the default code set by the field initializer.
        this.messageCode = messageCode;
    }

    public AuthenticationTimeoutException()
    {
        super("timeout occurred");
    }

    @Override
    public String getMessageCode()
    {
        return messageCode;
    }

    @Override
    public Object[] getMessageArguments()
    {
        // Returns null rather than an empty array, so any caller reading the arguments must accept
        // null.
        return null;
    }
}
