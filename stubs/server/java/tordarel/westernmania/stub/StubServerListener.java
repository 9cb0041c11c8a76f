/*
 * Starts the stub server (StubServer, README) once per test JVM, before any Robolectric sandbox
 * exists, and gives each test a server without the answers and requests of the one before;
 * registered as a surefire listener.
 */
package tordarel.westernmania.stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }

    @Override
    public void testStarted(Description description) throws Exception {
        StubServer.reset();
    }
}
