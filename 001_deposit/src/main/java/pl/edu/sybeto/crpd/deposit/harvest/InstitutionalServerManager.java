/*
 * Manages institutional server records keyed by institution id and logs each change as a change
 * request. Saving merges the incoming server into the stored one with the same institution id.
 * Both saving and deleting store an EDIT or DELETE request before writing to the server
 * repository. When there is nothing to change, null is returned and nothing is written.
 */
package pl.edu.sybeto.crpd.deposit.harvest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.InstitutionalServer;
import pl.edu.sybeto.crpd.persistence.model.InstitutionalServerChangeRequest;
import pl.edu.sybeto.crpd.persistence.model.InstitutionalServerChangeRequest.Operation;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionalServerChangeRequestRepository;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionalServerRepository;

@Service
public class InstitutionalServerManager {

    private InstitutionalServerRepository servers;
    private InstitutionalServerChangeRequestRepository requests;
    
    @Autowired
    InstitutionalServerManager(InstitutionalServerRepository servers, InstitutionalServerChangeRequestRepository requests) {
        this.servers = servers;
        this.requests = requests;
    }
    
    /**
     * If several servers share an institution id, the last one the repository returns wins. Ids
     * with no server are simply absent from the map.
     */
    public Map<String, InstitutionalServer> institutionServers(Set<String> instIds) {
        Map<String, InstitutionalServer>  map = new HashMap<>();
        for (InstitutionalServer s : servers.findByInstitutionIdIn(instIds)) {
            map.put(s.getInstitutionId(), s);
        }
        return map;
    }

    public InstitutionalServerChangeRequest save(InstitutionalServer server) {
        InstitutionalServerChangeRequest req = null;
        // After merging, server is either the stored record with the new base URL, or the incoming
        // one when none was stored. It is null when the base URL is unchanged.
        server = mergeToCurrent(server);
        if (server != null) {
            req = new InstitutionalServerChangeRequest(Operation.EDIT, server);
            // The request is saved before the server. A server with no stored match is saved as it
            // was passed in.
            requests.save(req);
            servers.save(server);
        }
        return req;
    }

    // returns null when the stored server already has the same base URL
    private InstitutionalServer mergeToCurrent(InstitutionalServer server) {
        InstitutionalServer current = servers.findOneByInstitutionId(server.getInstitutionId());
        if (current != null) {
            if (server.getBaseURL().equals(current.getBaseURL())) {
                server = null;
            } else {
                current.setBaseURL(server.getBaseURL());
                server = current;
            }
        }
        
        return server;
    }
    
    public InstitutionalServerChangeRequest delete(String instId) {
        InstitutionalServerChangeRequest req = null;
        InstitutionalServer server = servers.findOneByInstitutionId(instId);
        if (server != null) {
            req = new InstitutionalServerChangeRequest(Operation.DELETE, server);
            requests.save(req);
            // The record is deleted by its own id. An unknown institution id returns null and
            // saves no request.
            servers.delete(server.getId());
        }
        
        return req;
    }
}
