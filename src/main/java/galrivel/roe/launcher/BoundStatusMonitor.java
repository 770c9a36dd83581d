/*
 * Parses a launched process's output lines. "[SYS] Bound" marks the process as bound, which lets
 * LauncherProcess report RUNNING, and "[SYS] Unbound" notifies the listener; every "[SYS]" line is
 * logged.
 */
package galrivel.roe.launcher;

import CVS.util.EventReporter;
import CVS.LifecycleObject;

import java.util.Objects;

class BoundStatusMonitor extends LifecycleObject {

	private String name;
	private boolean bound;

	private LauncherListener listener;
	
	BoundStatusMonitor(final RoeLauncher owner, String name, LauncherListener listener) {
		super();

		Objects.requireNonNull(owner);

		this.name = name;
		this.listener = listener;
		
		bound = false;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		// Dropping the listener makes any later Unbound message a no-op.
		listener = null;

		super.release();
	}

	public boolean isBound() {
		return bound;
	}

	public void onMessage(String message) {
		if (message == null)
			return;

		if (message.startsWith("[SYS]")) {
			if (message.equals("[SYS] Bound")) {
				// Nothing resets this flag, so once bound it stays true.
				bound = true;

			} else if (message.equals("[SYS] Unbound")) {
				if (listener != null)
					listener.onUnbound();
			}

			String logMessage = "RMT[" + name + "] message: \"" + message + "\"";
			EventReporter.report(logMessage, getClass());
		}
	}

}
