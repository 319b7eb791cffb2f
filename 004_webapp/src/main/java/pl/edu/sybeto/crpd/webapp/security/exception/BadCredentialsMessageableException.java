/*
 * Reports wrong login credentials through Spring Security's BadCredentialsException while exposing
 * a bundle message code. The no-argument constructor keeps the default code and a fixed exception
 * text. The one-argument constructor uses the given code as both.
 */
package pl.edu.sybeto.crpd.webapp.security.exception;

import org.springframework.security.authentication.BadCredentialsException;

public class BadCredentialsMessageableException extends BadCredentialsException implements
        MessageableException
{
    private static final long serialVersionUID = 1L;

    /**
     * Odpowiedni komunikat z loginMessages.properties
     */
    private String messageCode = "loginError.badCredentials";

    /**
     * @param messageCode Odpowiedni komunikat z loginMessages.properties
     */
    public BadCredentialsMessageableException(String messageCode)
    {
        super(messageCode);
        // This overrides the default code assigned by the field initializer.
        this.messageCode = messageCode;
    }

    public BadCredentialsMessageableException()
    {
        super("bad credentials");
    }

    @Override
    public String getMessageCode()
    {
        return messageCode;
    }

    @Override
    public Object[] getMessageArguments()
    {
        // An empty array means the message needs no placeholder values.
        return new String[0];
    }
}
