/*
 * Spring MVC controller that lists data clients, shows and saves an editor form, and flips a
 * client's enabled flag, handing storage to the injected manager. A save is validated first, then
 * has its blank IP entries removed, then is stored. A duplicate key shows the editor again with an
 * error on the name. The init binder prepares the ips list: it is replaced on POST and padded with
 * one blank entry on GET.
 */
package pl.edu.sybeto.crpd.webapp.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import pl.edu.sybeto.crpd.expose.service.DataClientManager;
import pl.edu.sybeto.crpd.persistence.model.DataClient;

@Controller
@RequestMapping("/clients/")
class DataClientManagerController {
    private static final String EDITOR_VIEW = "clients/edit";
    
    private DataClientManager manager;
    
    @Autowired
    public DataClientManagerController(DataClientManager manager) {
        this.manager = manager;
    }

    /**
     * No view name is returned, so Spring derives it from the request path.
     */
    @RequestMapping(value = "index", method = RequestMethod.GET)
    List<DataClient> listClients() {
        return manager.allClients();
    }
    
    @RequestMapping(value = { "new", "{dataClient}/edit" }, method = RequestMethod.GET)
    String clientEditor(DataClient client) {
        return EDITOR_VIEW;
    }
    
    @RequestMapping(value = { "new", "{dataClient}/edit" }, method = RequestMethod.POST)
    String saveClient(@Valid DataClient client, BindingResult result, RedirectAttributes redirect) {
        // Invalid input skips cleaning and saving, so the form is shown again with the bound
        // values.
        if(result.hasErrors()) return EDITOR_VIEW;
        try
        {
            // Empty form inputs, including the blank one added on GET, bind as empty strings and
            // are dropped here before saving.
            cleanIps(client);
            // The flash attribute stays available to the index page after the redirect.
            redirect.addFlashAttribute(manager.saveEdit(client));
            return "redirect:/clients/index";
        }
        catch(DuplicateKeyException e)
        {
            // A DuplicateKeyException is reported as a clash on the client name.
            result.rejectValue("name", "dataClient.duplicate");
            return EDITOR_VIEW;
        }
    }

    private void cleanIps(DataClient client) {
        for(Iterator<String> it = client.getIps().iterator(); it.hasNext();) {
            String s = it.next();
            if(s == null || s.isEmpty()) {
                it.remove();
            }
        }
    }
    
    @RequestMapping(value = "{toggled}/toggle", method = RequestMethod.POST)
    String toggleClientEnabled(@ModelAttribute("toggled") DataClient client, RedirectAttributes redirect) {
        // A client that is still a new object is not toggled, and the request only redirects.
        if(!client.isNewObject()) {
            redirect.addFlashAttribute(manager.toggleEnabled(client));
        }
        return "redirect:/clients/index";
    }
    
    @InitBinder("dataClient")
    void initializeAddressList(WebDataBinder binder, HttpMethod method) {
        if(binder.getTarget() instanceof DataClient) {
            // A fresh list on POST means the bound list holds only the submitted entries, with
            // nothing left over from the loaded client.
            if(method == HttpMethod.POST) {
                ((DataClient)binder.getTarget()).setIps(new ArrayList<String>());
            } else {
                List<String> ips = ((DataClient)binder.getTarget()).getIps();
                // One blank entry gives the editor an input field when the client has no IPs.
                if(ips.isEmpty()) ips.add("");
            }
        }
    }
}
