/*
 * Test-profile page listing the two mock universities created by TestDataGenerator, each with its
 * basic org units. It looks up both universities by their fixed opiIds and asks the repository for
 * each one's basic units, keyed by university id. Both results go to the console/testInstitutions
 * view.
 */
package pl.edu.sybeto.crpd.webapp.console;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

import pl.edu.sybeto.crpd.persistence.model.Institution;
import pl.edu.sybeto.crpd.persistence.repository.InstitutionRepository;

@Controller
@Profile("test")
public class TestInstitutionController {

  @Autowired
  private InstitutionRepository institutionRepository;

  @RequestMapping(value = "/testInstitutions")
  public String showTestInstitutions(Model model) {
    Institution univ1 = institutionRepository.findOneByOpiId(TestDataGenerator.UNIVERSITY_OPI_ID_FOR_OPI_MOCK_1 + "");
    Institution univ2 = institutionRepository.findOneByOpiId(TestDataGenerator.UNIVERSITY_OPI_ID_FOR_OPI_MOCK_2 + "");

    // The lookups only find data after the generator has run with save. If either lookup yields
    // null, university.getId() in the loop below throws NullPointerException.
    List<Institution> universities = Lists.newArrayList(univ1, univ2);
    model.addAttribute("universities", universities);

    Map<String, List<Institution>> univIdBasicOrgUnits = Maps.newHashMap();
    for (Institution university : universities) {
      // Keyed by university id, so the view can find each university's units from its id.
      univIdBasicOrgUnits.put(university.getId(), institutionRepository.findUniversityBasicOrgUnits(university.getId()));
    }
    model.addAttribute("basicOrgUnits", univIdBasicOrgUnits);

    return "console/testInstitutions";
  }

}
