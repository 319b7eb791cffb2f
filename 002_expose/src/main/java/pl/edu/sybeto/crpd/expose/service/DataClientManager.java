/*
 * Records changes to Data clients: each edit or enable/disable call builds a change request tagged
 * with an operation, saves that request and then the client entity, and returns the request to the
 * caller. Listing returns all clients sorted by name.
 */
package pl.edu.sybeto.crpd.expose.service;

import static pl.edu.sybeto.crpd.persistence.model.DataClientChangeRequest.Operation.DISABLE;
import static pl.edu.sybeto.crpd.persistence.model.DataClientChangeRequest.Operation.EDIT;
import static pl.edu.sybeto.crpd.persistence.model.DataClientChangeRequest.Operation.ENABLE;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.DataClient;
import pl.edu.sybeto.crpd.persistence.model.DataClientChangeRequest;
import pl.edu.sybeto.crpd.persistence.model.DataClientChangeRequest.Operation;
import pl.edu.sybeto.crpd.persistence.repository.DataClientChangeRequestRepository;
import pl.edu.sybeto.crpd.persistence.repository.DataClientRepository;

/**
 * Activates/deactivates Data clients and prepares change requests for further processing.
 */
@Service
public class DataClientManager {
	private DataClientRepository clients;
	private DataClientChangeRequestRepository requests;

	@Autowired
	DataClientManager(DataClientRepository clients, DataClientChangeRequestRepository requests) {
		this.clients = clients;
		this.requests = requests;
	}

	public List<DataClient> allClients() {
		return clients.findAll(new Sort("name"));
	}

	/**
	 * Updates attributes of an existing Data Client
	 */
	public DataClientChangeRequest saveEdit(DataClient client) throws DuplicateKeyException {
		return doSave(EDIT, client);
	}

	/**
	 * Marks an existing Data Client as enabled/disabled and changes its state
	 */
	public DataClientChangeRequest toggleEnabled(DataClient client) {
		// The operation is chosen from the state before the toggle, so a client that is enabled
		// now yields DISABLE and a disabled one yields ENABLE. Reading it after toggleEnabled
		// would give the opposite tag.
		final Operation op = client.isEnabled() ? DISABLE : ENABLE;
		client.toggleEnabled();
		return doSave(op, client);
	}

	private DataClientChangeRequest doSave(Operation op, DataClient entity) {
		final DataClientChangeRequest req = new DataClientChangeRequest(op, entity);
		// The request is saved before the client entity, and both are built from the same entity
		// object passed in.
		requests.save(req);
		clients.save(entity);
		return req;
	}

}
