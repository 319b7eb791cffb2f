package pl.edu.sybeto.crpd.webapp.security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.DataClient;
import pl.edu.sybeto.crpd.persistence.repository.DataClientRepository;

@Service
class RemoteAddrAuthenticationService {
    
    private static final Logger log = LoggerFactory.getLogger(RemoteAddrAuthenticationService.class);

    private DataClientRepository clients;
    
    @Autowired
    RemoteAddrAuthenticationService(DataClientRepository repo) {
        this.clients = repo;
    }
    
    /**
     * Verifies whether given IP is in DB of registered IPs of all clients. 
     * If so and the client is enabled, returns client name. 
     * Otherwise returns null. 
     * 
     * @param ip IP address to check
     * @return name of the enabled client the given IP belongs to, or null
     */
    String authenticate(String ip) {
        // Looks up the client that has this exact address among its registered addresses.
        DataClient client = clients.findOneByIps(ip);
        if (client != null) {
        // A disabled client is logged and then handled like an unknown address.
        if (client.isEnabled())
            return client.getName();
        else
            log.info("Connection from {}, belonging to disabled client '{}'", ip, client.getName());
        }
        // Unknown addresses return null without logging.
        return null;
    }
}
