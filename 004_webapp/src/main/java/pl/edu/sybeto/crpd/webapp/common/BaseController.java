/*
 * Routes the application root to a landing page based on the current user's roles. Users holding
 * any thesis-search role go to thesis search, and users holding only a token-generation role go to
 * institution tokens. Every other authenticated user also lands on thesis search. With no
 * authentication, the root view itself is rendered.
 */
package pl.edu.sybeto.crpd.webapp.common;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import pl.edu.sybeto.crpd.webapp.security.CrpdAuthentication;
import pl.edu.sybeto.crpd.webapp.security.Role;
import pl.edu.sybeto.crpd.webapp.user.CurrentUserService;

@Controller
public class BaseController {

  @Autowired
  private CurrentUserService currentUserService;

  @Resource(name = "thesisSearchRoles")
  private Role[] thesisSearchRoles;

  @Resource(name = "instTokenGenerateRoles")
  private Role[] instTokenGenerateRoles;

  @RequestMapping("/")
  public String index() {
    CrpdAuthentication auth = currentUserService.getCrpdAuthentication();
    if (auth == null){
      return "/";
    }
    // Search roles are checked first, so a user holding both kinds of role is sent to thesis
    // search.
    if (auth.hasAnyRole(thesisSearchRoles)) {
      return "redirect:/theses/search";
    } else if (auth.hasAnyRole(instTokenGenerateRoles)) {
      return "redirect:/institutions/tokens";
    } else {
      return "redirect:/theses/search"; //FIXME konieczne jakiekolwiek przekierowanie
    }
  }
}
