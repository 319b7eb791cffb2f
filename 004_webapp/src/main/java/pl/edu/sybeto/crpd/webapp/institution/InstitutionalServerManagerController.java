/*
 * Lets a user edit the OAI-PMH server settings of universities where they hold
 * `UNIVERSITY_REPOSITORY_ADMIN` directly. GET builds a form with one row per such university,
 * showing the stored server or an empty one. POST validates the form and recomputes the allowed
 * institution ids instead of trusting the submitted ones. It then saves or deletes each allowed
 * server through the manager, collects the change requests the manager returns into a flash
 * attribute, and redirects back to GET.
 */
package pl.edu.sybeto.crpd.webapp.institution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.bind.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import pl.edu.sybeto.crpd.deposit.harvest.InstitutionalServerManager;
import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.model.InstitutionalServer;
import pl.edu.sybeto.crpd.persistence.model.InstitutionalServerChangeRequest;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserInstService;

@Controller
@RequestMapping("/institutions/oaipmh")
class InstitutionalServerManagerController {
	
	private static final Logger log = LoggerFactory.getLogger(InstitutionalServerManagerController.class);

	private InstitutionalServerManager manager;
	private CurrentUserInstService service;
	
	@Autowired
	public InstitutionalServerManagerController(
			InstitutionalServerManager manager,
			CurrentUserInstService service) {
		this.manager = manager;
		this.service = service;
	}

	/**
	 * Returning the form object with no view name places it in the model as "serversForm" and uses
	 * the view name derived from the request path.
	 */
	@RequestMapping(method = RequestMethod.GET)
	ServersForm index() {
		List<Institution> insts = listAllowedInstitutions();
		return new ServersForm(insts, manager.institutionServers(idSet(insts)));
	}
	
	@RequestMapping(method = RequestMethod.POST)
	String submit(@Valid ServersForm form, BindingResult result, @AuthenticationPrincipal String user, 
			RedirectAttributes redirect) {
		// On validation errors, the bound form is rendered again without a redirect, so the field
		// errors stay visible.
		if(result.hasErrors()){
			return "institutions/oaipmh";
		}
		
		// Ids are recomputed from the user's current rights on every submit, because the
		// institution ids in the posted form come from the client.
		Set<String> ids = idSet(findAllowedInstitutions());
		List<InstitutionalServerChangeRequest> receipts = new ArrayList<InstitutionalServerChangeRequest>();
		
		for(InstitutionalServer is: form.getServers()) {
			// A disallowed row is logged and skipped, and the remaining rows are still processed.
			if(ids.contains(is.getInstitutionId())) {
				InstitutionalServerChangeRequest receipt = performChange(is);
				// A null result from the manager is not added to the receipts.
				if(receipt != null) {
					receipts.add(receipt);
				}
			} else {
				log.error("User {} attempting unauthorized server edit for institution {}", user, is.getInstitutionId());
			}
		}
		redirect.addFlashAttribute("institutionalServerChangeRequests", receipts);
		
		return "redirect:/institutions/oaipmh";
	}

	private InstitutionalServerChangeRequest performChange(InstitutionalServer is) {
		// A null, empty or whitespace-only base URL means the row's server is removed. Any other
		// value is saved.
		return StringUtils.isBlank(is.getBaseURL()) ? 
				manager.delete(is.getInstitutionId()) :
				manager.save(is);
	}
	
	private Set<Institution> findAllowedInstitutions() {
		return service.findDirectUniversities(Role.UNIVERSITY_REPOSITORY_ADMIN);
	}
	
	private List<Institution> listAllowedInstitutions() {
		return service.findDirectUniversitiesSortByName(Role.UNIVERSITY_REPOSITORY_ADMIN);
	}

	/**
	 * Collects institution ids for membership checks; duplicates collapse.
	 */
	private static Set<String> idSet(Collection<Institution> insts){
		Set<String> ids = new HashSet<String>();
		for(Institution inst: insts) {
			ids.add(inst.getId());
		}
		return ids;
	}
	
	/**
	 * Form backing bean holding two parallel lists, where `labels[i]` names the institution whose
	 * server is `servers[i]`. The no-argument constructor lets Spring bind a posted form.
	 */
	public static class ServersForm {
		private ArrayList<String> labels = new ArrayList<String> ();
		private ArrayList<InstitutionalServer> servers = new ArrayList<InstitutionalServer> ();
		
		ServersForm() {
		}

		private ServersForm(List<Institution> insts,
				Map<String, InstitutionalServer> servers) {
			// An institution with no stored server gets a new server carrying only its id, so
			// every allowed university has a row.
			for(Institution inst: insts) {				
				add(inst.getName(), servers.containsKey(inst.getId()) ?
					servers.get(inst.getId()) :
					new InstitutionalServer(inst.getId()));	
			}
		}

		private void add(String label, InstitutionalServer server) {
			labels.add(label);
			servers.add(server);
		}
		
		public ArrayList<String> getLabels() {
			return labels;
		}
		
		public void setLabels(ArrayList<String> labels) {
			this.labels = labels;
		}
		
		@Valid
		public ArrayList<InstitutionalServer> getServers() {
			return servers;
		}
		
		public void setServers(ArrayList<InstitutionalServer> servers) {
			this.servers = servers;
		}		
	}
	
}
