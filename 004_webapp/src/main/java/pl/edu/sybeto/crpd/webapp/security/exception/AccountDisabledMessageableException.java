/*
 * Signals a disabled account during Spring Security login and also carries a message code for
 * lookup in the login messages bundle. The no-argument constructor keeps the default code and a
 * fixed exception text. The other constructor uses the given code for both.
 */
package pl.edu.sybeto.crpd.webapp.security.exception;

import org.springframework.security.authentication.DisabledException;

public class AccountDisabledMessageableException extends DisabledException implements
        MessageableException
{
    private static final long serialVersionUID = 1L;

    /**
     * Odpowiedni komunikat z loginMessages.properties
     */
    private String messageCode = "loginError.accountDisabledException";

    /**
     * @param messageCode Odpowiedni komunikat z loginMessages.properties
     */
    public AccountDisabledMessageableException(String messageCode)
    {
        super(messageCode);
        // The field initializer has already set the default code, so this assignment replaces it
        // with the caller's code.
        this.messageCode = messageCode;
    }

    public AccountDisabledMessageableException()
    {
        super("account disabled");
    }

    @Override
    public String getMessageCode()
    {
        return messageCode;
    }

    @Override
    public Object[] getMessageArguments()
    {
        // Returns an empty array rather than null, so a caller formatting the message gets no
        // arguments to substitute.
        return new String[0];
    }
}
