/*
 * Console endpoints, active only under the test Spring profile, that trigger test data generation
 * and run the resource-list and change-list generators. Generation renders the console view
 * directly, with the result message in the model. The two list endpoints accept only POST and
 * redirect to /console, passing the message as a flash attribute so it survives the redirect.
 */
package pl.edu.sybeto.crpd.webapp.console;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import pl.edu.sybeto.crpd.expose.service.ChangeListGenerator;
import pl.edu.sybeto.crpd.expose.service.ResourceListGenerator;

@Controller
@Profile("test")
public class TestDataGeneratorController {

  @Autowired
  private TestDataGenerator testDataGenerator;

  @Autowired
  ResourceListGenerator resListGenerator;
  
  @Autowired
  ChangeListGenerator cListGenerator;
  
  @RequestMapping("/console/generateTestData")
  public String generateTestData(Model model, @RequestParam boolean save) {
    testDataGenerator.generateTestData(save);

    model.addAttribute(WebappConsoleController.RESULT, "test data successfully generated");
    return "console";
  }

  @RequestMapping(value = "/console/generateResourceList", method = RequestMethod.POST)
  public String generateResourceList(RedirectAttributes redirect) {
    // Runs in the request thread; the redirect happens only after the generator returns.
    resListGenerator.generateList();
    
    redirect.addFlashAttribute(WebappConsoleController.RESULT, "Resource List generator run");
    return "redirect:/console";
  }
  
  @RequestMapping(value = "/console/generateChangeList", method = RequestMethod.POST)
  public String generateChangeList(RedirectAttributes redirect) throws IOException {
    cListGenerator.generateList(1);
    
    redirect.addFlashAttribute(WebappConsoleController.RESULT, "Change List generator run");

    return "redirect:/console";
  }

}
