package standin;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the Robolectric classes that run against the stand-in server: one server for each class, System.exit trapped. */
public abstract class ServerTests {
	public static StandInServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = StandInServer.start();
		ExitTrap.install();
	}

	/**
	 * Removes the manager so later classes run with System.exit working again.
	 */
	@AfterClass
	public static void stopServer() {
		ExitTrap.uninstall();
		server.stop();
	}
}
