/*
 * Reports an unknown login as Spring Security's UsernameNotFoundException, carrying a bundle
 * message code and the rejected username as its single message argument. The one-argument
 * constructor keeps the default code and puts the username in the exception text. The two-argument
 * constructor uses the given code instead.
 */
package pl.edu.sybeto.crpd.webapp.security.exception;

import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class UsernameNotFoundMessageableException extends UsernameNotFoundException implements MessageableException
{
    private static final long serialVersionUID = 1L;

    /**
     * Odpowiedni komunikat z loginMessages.properties
     */
    private String messageCode = "loginError.usernameNotFound";

    /**
     * Because this field is final, each constructor must assign it.
     */
    private final String username;

    /**
     * @param messageCode Odpowiedni komunikat z loginMessages.properties
     */
    public UsernameNotFoundMessageableException(String username, String messageCode)
    {
        super(messageCode);
        this.messageCode = messageCode;
        this.username = username;
    }

    public UsernameNotFoundMessageableException(String username)
    {
        super("username not found: " + username);
        this.username = username;
    }

    @Override
    public String getMessageCode()
    {
        return messageCode;
    }

    @Override
    public Object[] getMessageArguments()
    {
        // Returns a one-element array, e.g. username alice yields {alice}, so the bundle message
        // can insert it at its first placeholder.
        return new Object[] { username };
    }
}
