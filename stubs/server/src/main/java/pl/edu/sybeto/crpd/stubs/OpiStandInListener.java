/*
 * Stand-in (stubs/): starts the OPI stand-in (OpiStandIn) for a test run. Surefire registers it as
 * a JUnit listener; it takes a free port on 127.0.0.1 and points opi.auth.ws.url and opi.ws.url at
 * it, which take precedence over the settings files.
 */
package pl.edu.sybeto.crpd.stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class OpiStandInListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        String address = "http://127.0.0.1:" + OpiStandIn.start(0);
        System.setProperty("opi.auth.ws.url", address + "/opi/auth");
        System.setProperty("opi.ws.url", address + "/opi/orgunits");
    }
}
