/*
 * Runs one external command on its own worker thread, draining its error and output streams and
 * feeding the output lines to a BoundStatusMonitor. The state moves from STARTING to RUNNING and
 * then to a final value, chosen from the exit code or from a launch failure. Until the process
 * prints its bound message, getLauncherState keeps reporting STARTING. When the process ends,
 * doWork hands the final state back to RoeLauncher.restart, while markFinished lets the owner
 * destroy the process and release the monitor.
 */
package galrivel.roe.launcher;

import CVS.util.EventReporter;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.io.File;
import java.util.Objects;

class LauncherProcess extends WorkerThread {

	private String name;

	private String[] command;
	private File workingFolder;

	private Process process;

	private LauncherState state;

	private BoundStatusMonitor outputParser;

	final RoeLauncher owner;

	LauncherProcess(final RoeLauncher owner, String name, String[] command, File workingFolder, LauncherListener listener) {
		super(name);

		Objects.requireNonNull(owner);
		this.owner = owner;

		this.name = name;

		this.command = command;
		this.workingFolder = workingFolder;

		state = LauncherState.STARTING;
		outputParser = new BoundStatusMonitor(owner, name, listener);

		// start() comes last so that every field is set before the worker can use them.
		start();
	}

	@Override
	public void doWork() {
		if (isFinished())
			return;

		StringBuffer msg = new StringBuffer();
		for (int i = 0; i < command.length; i++) {
			msg.append("command[").append(i).append("]=");
			msg.append(command[i]).append('\n');
		}

		if (workingFolder != null) {
			msg.append("workingFolder=\"");
			msg.append(workingFolder.getAbsolutePath());
			msg.append("\"");
		}

		String message = "RMT[" + name + "] start the process";
		EventReporter.report(message, getClass(), msg.toString());
		try {
			final Process started = process = Runtime.getRuntime().exec(command, null, workingFolder);
			EventReporter.report("RMT[" + name + "] process started", getClass());

			state = LauncherState.RUNNING;

			new StreamFlusher(owner, "RMT [" + name + "] Error", started.getErrorStream(), null).start();

			new StreamFlusher(owner, "RMT [" + name + "] Output", started.getInputStream(), outputParser).start();

			int errorCode = started.waitFor();
			process = null;

			// A STOPPED state here was set by markFinished, so a deliberate stop keeps STOPPED
			// whatever the exit code.
			if (state != LauncherState.STOPPED) {
				if (errorCode == 0) {
					state = LauncherState.STOPPED;

				} else if (errorCode == 1000 || errorCode == 10) {
					// these exit codes report an unusable port
					state = LauncherState.INVALID_PORT;

				} else {
					// Any other nonzero exit code, for example 1, is treated as a startup failure.
					state = LauncherState.CANNOT_START;

				}
			}

			message = "RMT[" + name + "] process stopped with error code " + String.valueOf(errorCode);
			EventReporter.report(message, getClass());

		} catch (Throwable t) {
			state = LauncherState.INVALID_COMMAND;

			message = "RMT[" + name + "] execute the process with this command: \"" + msg.toString() + "\"";
			ErrorReporter.report(t, getClass(), message);

			message = "RMT[" + name + "] cannot start the process";
			EventReporter.report(message, getClass(), msg.toString());
		}

		// Called for both normal exits and launch errors; restart ignores STOPPED.
		owner.restart(state, command, workingFolder);
	}

	@Override
	public void markFinished() {
		if (isFinished())
			return;

		if (process != null) {
			// Only a RUNNING process is destroyed. STOPPED is set first so that doWork does not
			// map the resulting exit code to a failure.
			if (state == LauncherState.RUNNING) {
				try {
					state = LauncherState.STOPPED;

					EventReporter.report("RMT[" + name + "] destroy the process", getClass());

					process.destroy();

				} catch (Throwable t) {
					ErrorReporter.report(t, getClass(), "RMT[" + name + "] destroy the process");
				}
			}

			process = null;
		}

		outputParser.release();

		super.markFinished();
	}

	public LauncherState getLauncherState() {
		if (state == LauncherState.RUNNING) {
			if (!outputParser.isBound())
				return LauncherState.STARTING;
		}

		return state;
	}

}
