/*
 * Local start (stubs/): the error page handler of the Jetty that runs CRPD. Jetty 9.4 maps error
 * pages for GET, POST and HEAD only; like other servlet containers, this one maps them for every
 * method, so a PUT to an unknown URL gets ErrorController's XML 404.
 */
package pl.edu.sybeto.crpd.stubs.jetty;

import org.eclipse.jetty.servlet.ErrorPageErrorHandler;

public class AnyMethodErrorPageErrorHandler extends ErrorPageErrorHandler {

    @Override
    public boolean errorPageForMethod(String method) {
        return true;
    }
}
