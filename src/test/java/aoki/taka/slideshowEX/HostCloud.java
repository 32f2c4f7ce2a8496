package aoki.taka.slideshowEX;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the cloud stand-in server once, before any test, so that the app's base addresses (read
 * in static initialisers, whichever test loads them first) point at it. Each test sets the system
 * property stubs.root to the folders it serves. Surefire registers it as a listener.
 */
public class HostCloud extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		// This runs before any test class loads the app, so every static base address sees the
		// server.
		standin.CloudServer.start();
	}
}
