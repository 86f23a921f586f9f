package com.dallalor.android.source.stubs;

import java.net.BindException;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Surefire JUnit4 listener (pom: surefire properties/listener): one stub server per test JVM, started
 * before the first test and outside Robolectric's sandbox classloader.
 */
public class StubServerListener extends RunListener {
    private StubServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        try {
            server = StubServer.start();
        } catch (BindException e) {
            System.err.println("[stub-server] not started, ports in use (" + e.getMessage()
                    + "): the tests use whatever listens there, e.g. a StubServer started by a script");
        }
    }

    @Override
    public void testRunFinished(Result result) {
        // server stays null when the ports were busy; whatever holds them is left running.
        if (server != null) {
            server.close();
        }
    }
}
