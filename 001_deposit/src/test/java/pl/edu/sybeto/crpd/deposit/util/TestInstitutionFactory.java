/*
 * Builds an Institution with only a name, basic-org-unit flag and opi id set, leaving the id and
 * parent for callers to add.
 */
package pl.edu.sybeto.crpd.deposit.util;

import pl.edu.sybeto.crpd.persistence.model.Institution;

public final class TestInstitutionFactory {
	
	private TestInstitutionFactory() {
		throw new IllegalStateException("not to instantiate");
	}
	
	public static Institution createInstitution(String name, boolean basicOrgUnit, String opiId) {
		
		Institution institution = new Institution();
		
		institution.setName(name);
		institution.setBasicOrgUnit(basicOrgUnit);
		institution.setOpiId(opiId);
		
		return institution;
		
	}

}
