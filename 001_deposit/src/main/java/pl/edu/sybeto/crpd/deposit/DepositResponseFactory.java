/*
 * Static helpers that build an OK or ERROR DepositResponse, whose message joins a main message
 * with optional details.
 */
package pl.edu.sybeto.crpd.deposit;

import org.apache.commons.lang3.StringUtils;

public final class DepositResponseFactory {
    
    private DepositResponseFactory()
    {
        throw new IllegalStateException("not to instantiate");
    }

    public static DepositResponse createErrorResponse(String mainMessage, String details) {
        DepositResponse response = new DepositResponse();
        response.setStatus(DepositResponseStatusType.ERROR);
        response.setMessage(formatMessage(mainMessage, details));
        return response;
    }
    
    public static DepositResponse createOkResponse(String mainMessage, String details) {
        DepositResponse response = new DepositResponse();
        response.setStatus(DepositResponseStatusType.OK);
        response.setMessage(formatMessage(mainMessage, details));
        return response;
    }
    
    /**
     * Null or blank parts become empty strings, and details are added after a colon only when they
     * are not blank. For example, ("access denied", "  ") gives "access denied", while ("access
     * denied", "bad key") gives "access denied: bad key". A blank main message with details gives
     * ": bad key".
     */
    private static String formatMessage(String mainMessage, String details) {
        mainMessage = StringUtils.defaultIfBlank(mainMessage, "");
        details = StringUtils.defaultIfBlank(details, "");
        
        return mainMessage + (details.equals("") ? "" : ": " + details);
        
    }
}
