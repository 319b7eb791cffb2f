package pl.edu.sybeto.crpd.persistence.dto;

/**
 * Who made a change and from which IP address; stored in thesis deposit requests.
 */
public class UserContext {

    private final String username;

    private final String ip;

    public UserContext(String username, String ip) {
        this.username = username;
        this.ip = ip;
    }

    public String getUsername() {
        return username;
    }

    public String getIp() {
        return ip;
    }

}
