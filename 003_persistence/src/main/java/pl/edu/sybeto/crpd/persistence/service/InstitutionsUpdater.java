/*
 * Copies university organisational units from the OPI service into the local Institution
 * repository. A run fetches all top-level units and keeps the university kinds. For each one it
 * saves the school first, then the basic subunits found by walking its child tree one request per
 * unit. Rows are matched by code, so reruns overwrite existing institutions instead of adding new
 * ones. A run starts either from the cron schedule, gated by a property, or on demand through
 * startUpdate.
 */
package pl.edu.sybeto.crpd.persistence.service;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;
import pl.edu.sybeto.sedno.icmopi.orgunits.GetOrgUnitListRequestType;
import pl.edu.sybeto.sedno.icmopi.orgunits.OrgUnitKindType;
import pl.edu.sybeto.sedno.icmopi.orgunits.OrgUnitType;
import pl.edu.sybeto.sedno.inter.opi.OpiService;

@Service
public class InstitutionsUpdater {

	private static final Logger log = LoggerFactory.getLogger(InstitutionsUpdater.class);
	
	/**
	 * Top-level units of any other kind are dropped in fetchSchools and never stored.
	 */
	private static final EnumSet<OrgUnitKindType> SCHOOL_TYPES = EnumSet.of(OrgUnitKindType.ECCLESIASTICAL_UNIVERSITY, OrgUnitKindType.NONPUBLIC_UNIVERSITY, OrgUnitKindType.PUBLIC_UNIVERSITY);
	
	@Autowired
	OpiService opi;
	
	@Autowired
	InstitutionRepository institutions;
	
	/**
	 * Defaults to true, so the cron job runs unless the property is set to false.
	 */
	@Value("${updateInstitutions.scheduled:true}")
	boolean schedulingEnabled;
	
	@Scheduled(cron="${updateInstitutions.cron}")
	void scheduledUpdate() {
		if (schedulingEnabled) {
			log.info("Starting scheduled update");
			updateInstitutions();
		} else {
			log.info("Scheduled update not run - disabled");
		}
	}
	
	/**
	 * Runs in the background when called through the Spring proxy, and it ignores
	 * schedulingEnabled.
	 */
	@Async
	public void startUpdate() {
		updateInstitutions();
	}
	
	void updateInstitutions() {
		for (OrgUnitType s: fetchSchools()) {
			log.debug("Processing institution {} '{}'", s.getId(), s.getName());
			updateSchool(s);
		}
	}
	
	private List<OrgUnitType> fetchSchools() {
		List<OrgUnitType> schools = new ArrayList<>();
		for (OrgUnitType u: fetchUnits(allTopLevelUnits())) {
			if (SCHOOL_TYPES.contains(u.getType())) {
				schools.add(u);
			}
		}
		log.info("{} universities found", schools.size());
		return schools;
	}
	

	private void updateSchool(OrgUnitType s) {
		List<OrgUnitType> units = fetchBasicOrgUnits(s);
		if (units.isEmpty()) {
			// a school without basic units counts as a basic unit itself
			log.debug("'{}' has no basic units", s.getName());
			s.setBaseUnit(true);
		}
		// The parent is saved before the subunits so they can point at the persisted row and take
		// its code as their prefix.
		Institution school = institutions.save(updatedInstitution(s));
		List<Institution> subunits = new ArrayList<>();
		for (OrgUnitType u: units) {
			subunits.add(updatedSubInstitution(u, school));
		}
		log.debug("Saving {} subunits for institution {} '{}'", subunits.size(), s.getId(), s.getName());
		institutions.save(subunits);
	}
	
	private Institution updatedSubInstitution(OrgUnitType unit, Institution toplevel) {
		// The unit's own code is overwritten before lookup, so matching uses the combined code:
		// parent "A" with unit "B" is stored and found as "A/B".
		unit.setCode(subunitCode(toplevel, unit));
		Institution sub = updatedInstitution(unit);
		sub.setParentInstitution(toplevel);
		return sub;
	}
	
	private Institution updatedInstitution(OrgUnitType s) {
		// A null result means the code has not been seen before, so a fresh entity is built;
		// otherwise the stored row's fields are replaced.
		Institution i = institutions.findOneByCode(s.getCode());
		if (i == null) 
			i = new Institution();
		i.setBasicOrgUnit(s.isBaseUnit());
		i.setCode(s.getCode());
		i.setName(s.getName());
		i.setOpiId(s.getId().toString());
		return i;
	}
	
	private String subunitCode(Institution top, OrgUnitType sub) {
		return top.getCode() + "/" + sub.getCode();
	}
	
	// walks the whole subtree, collecting every unit flagged as basic
	private List<OrgUnitType> fetchBasicOrgUnits(OrgUnitType s) {
		log.debug("retrieving basic units of institution {} '{}'", s.getId(), s.getName());
		List<OrgUnitType> bous = new ArrayList<>();
		for (OrgUnitType c: fetchUnits(childrenOf(s))) {
			if (c.isBaseUnit()) {
				bous.add(c);
			}
			// The recursion also descends through units that are not basic, so basic units nested
			// under them are still found.
			bous.addAll(fetchBasicOrgUnits(c));
		}
		return bous;
	}
	
	private List<OrgUnitType> fetchUnits(GetOrgUnitListRequestType req) {
		// Returns the unit list nested inside the service response's wrapper objects.
		return opi.getOrgUnitList(req).getOrgUnitList().getOrgUnit();
	}
	
	private GetOrgUnitListRequestType allTopLevelUnits() {
		GetOrgUnitListRequestType req = new GetOrgUnitListRequestType();
		req.setAllTopLevelUnits(true);
		return req;
	}
	
	private GetOrgUnitListRequestType childrenOf(OrgUnitType s) {
		GetOrgUnitListRequestType req = new GetOrgUnitListRequestType();
		req.setParentOrgUnitId(s.getId());
		return req;
	}
}
