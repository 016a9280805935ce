package standin;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Traps System.exit for tests and the runner: checkExit records the status and throws Exit instead
 * of ending the JVM. Exits on background threads are seen through {@link #exits}.
 */
public final class ExitTrap extends SecurityManager {
	/**
	 * Synchronized because checkExit runs on whichever thread exits; an Exit thrown there may go
	 * unseen, so this list is the record.
	 */
	public static final List<Integer> exits = Collections.synchronizedList(new ArrayList<Integer>());

	public static final class Exit extends RuntimeException {
		public final int status;

		Exit(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	public static void install() {
		exits.clear();
		System.setSecurityManager(new ExitTrap());
	}

	public static void uninstall() {
		System.setSecurityManager(null);
	}

	@Override
	public void checkExit(int status) {
		exits.add(status);
		// Throwing vetoes the exit, so the JVM keeps running and the caller unwinds with Exit.
		throw new Exit(status);
	}

	/**
	 * Every other permission is allowed, so only exit behaves differently.
	 */
	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
	}
}
