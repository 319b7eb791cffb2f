/*
 * Maps /login to the login view; it only picks the view and checks no credentials.
 */
package pl.edu.sybeto.crpd.webapp.common;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class LoginController {
  @RequestMapping("/login")
  public String login() {
    return "/login";
  }
}
