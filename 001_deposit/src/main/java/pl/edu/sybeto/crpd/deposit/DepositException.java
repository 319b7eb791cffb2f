/*
 * Unchecked exception that keeps a main message and its details as two separate parts.
 */
package pl.edu.sybeto.crpd.deposit;

public class DepositException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    
    private String mainMessage;
    private String details;
    
    public DepositException(String mainMessage, String details) {
        // Nothing is passed to super, so getMessage() returns null and only the two getters carry
        // the text.
        super();
        this.mainMessage = mainMessage;
        this.details = details;
    }
    
    public String getMainMessage() {
        return mainMessage;
    }
    
    public String getDetails() {
        return details;
    }
}
