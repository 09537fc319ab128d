/*
 * Starts the replacement sites (Sites) once per test JVM, before any Robolectric sandbox exists:
 * the JDK's TLS server hangs when it is first set up inside one. Surefire names it as a listener.
 */
package stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class SitesListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        Sites.start();
    }
}
