package pl.edu.sybeto.crpd.webapp.security.exception;

/**
 * The messages must be properly searched in the messageResource bundle.
 */
public interface MessageableException
{
    /**
     * @return A messageCode belongs to a message in the crpd.common.resources.messageResource bundle.
     */
    public String getMessageCode();

    public Object[] getMessageArguments();
}
