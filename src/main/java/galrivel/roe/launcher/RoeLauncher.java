/*
 * Starts an external order entry process on the first usable port of a range and keeps it alive.
 * Outside Windows it runs an rxx-oe binary from the user's home folder. On Windows it first
 * installs the adaptor module through ExtensionsManagerFacade, waits on an AdaptorInstaller, then
 * runs the executable from the adaptor folder. Both paths build the same command, probe ports by
 * starting one LauncherProcess per port and store the winner in process. LauncherProcess calls
 * restart when that process ends, and stop or release tears it down.
 */
package galrivel.roe.launcher;

import CVS.util.EventReporter;
import CVS.util.ErrorReporter;
import CVS.util.PathEscaper;
import CVS.ExtensionsManagerFacade;
import CVS.OperatingSystem;
import CVS.LifecycleObject;
import CVS.order.FeedSource;
import CVS.order.event.ProgressListener;
import CVS.order.text.OeDefaults;
import lombok.SneakyThrows;

import java.io.File;
import java.util.Map;

public class RoeLauncher extends LifecycleObject {

	private boolean running;

	private String name;
	private LauncherProcess process;

	private LauncherListener listener;

	private ProgressListener progress;

	public RoeLauncher(String name, LauncherListener listener, ProgressListener progress) {
		super();

		this.name = name;
		this.listener = listener;

		this.progress = progress;
		running = true;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		stop();

		running = false;

		listener = null;

		super.release();
	}

	@SneakyThrows
	public int launch(FeedSource mode, File workingFolder, int startPort, int endPort) {
		// After release, running is false, so a released launcher always returns -1.
		if (!running || isReleased2())
			return -1;

		if (startPort <= 0 || endPort <= 0)
			return -1;

		OperatingSystem os = OperatingSystem.detect();

		File executable = null;
		int parameterCount = 0;
		String workingFolder2 = null;

		// outside Windows the rxx-oe binary is started from the user's home folder
		if (os != OperatingSystem.WINDOWS) {
			workingFolder2 = System.getProperty("user.home") + "/rxx-oe";
			File workingDirectory = new File(workingFolder2);

			executable = new File(workingDirectory, "rxx-oe");
			if (!executable.exists()) {
				String message = "RMT[" + name + "] process cannot start because the \"" + executable.getAbsolutePath() + "\" does not exist";
				EventReporter.report(message, getClass());

				return -1;
			}

			// The command holds the executable, the port, an optional log folder and the update
			// URL, so it has three or four entries.
			parameterCount = 2 + (workingFolder == null ? 1 : 2);
			String[] command = new String[parameterCount];
			command[0] = executable.getAbsolutePath();

			if (workingFolder != null) {
				String logName = PathEscaper.escapeFileName(name);
				String folderName = workingFolder.getAbsoluteFile().toString() + File.separatorChar + logName;

				// find a log folder that doesn't exist yet by adding or bumping a numeric suffix
				File f = new File(folderName);
				// With a log name of alice, an existing alice becomes alice_1, and an existing
				// alice_1 then becomes alice_2, until a free name appears.
				while (f.exists()) {
					int logIndex = folderName.lastIndexOf(logName);
					String suffix = folderName.substring(logIndex);
					int s = folderName.lastIndexOf("_");

					// The underscore must lie after the start of the log name, so underscores in
					// the parent path are ignored.
					if (s > 0 && s > logIndex && (s + 1) <= folderName.length()) {
						String value = folderName.substring(s + 1);
						if (value != null && value.length() > 0) {
							try {
								int index = Integer.parseInt(value);
								folderName = folderName.substring(0, s) + "_" + (++index);

								f = new File(folderName);
								continue;
							} catch (Throwable t) {
								String message = "RoeLauncher: Error creating the logs folder name. Using existent folder : " + folderName;
								System.err.println(message);
								break;
							}
						}
					}
					// Reached when no numeric suffix can be read, as on the first collision, so _1
					// is appended.
					folderName += "_1";
					f = new File(folderName);
				}

				command[2] = ("-log:\"" + folderName + "\"");
			}

			String mdpAddress = OeDefaults.BuySellCodec.getMdpSuffix(mode);
			command[workingFolder == null ? 2 : 3] = ("-updates:\"http://updates.example/ADDON/MDP-" + mdpAddress + "\"");

			// Stopping before probing keeps process null, so when probe processes exit during the
			// loop, restart returns early.
			stop();

			for (int port = startPort; port <= endPort; port++) {
				command[1] = ("-port:" + String.valueOf(port));
				LauncherProcess activeProcess = new LauncherProcess(this, name, command, workingDirectory, listener);
				// Polls every 10 ms, with no time limit, until the process binds or ends; an
				// interrupt finishes the probe.
				while (activeProcess.getLauncherState() == LauncherState.STARTING) {
					try {
						Thread.sleep(10L);
					} catch (Throwable t) {
						ErrorReporter.report(t, getClass(), "RMT[" + name + "] launcher startup interrupted");

						activeProcess.markFinished();
						break;
					}
				}

				// The first port whose process binds wins and is reported to the listener.
				if (activeProcess.getLauncherState() == LauncherState.RUNNING) {
					process = activeProcess;

					if (listener != null)
						listener.onPortReady(port);

					return port;
				}

				// Only INVALID_PORT moves on to the next port; any other failure ends the search
				// and returns -1.
				if (activeProcess.getLauncherState() != LauncherState.INVALID_PORT) {
					activeProcess.markFinished();
					activeProcess = null;

					break;
				}

				activeProcess.markFinished();
				activeProcess = null;

				if (startPort == endPort)
					break;
			}

			return -1;
		}

		// install adaptor
		progress.update(.0d, "Check local adaptor...");

		AdaptorInstaller installer = new AdaptorInstaller(this, progress);
		ExtensionsManagerFacade.getInstance().install(getModuleName(mode), installer);
		// Blocks the calling thread until the installer gets either taskStopped or
		// operationFailed.
		installer.awaitFinished();
		if (installer.hasFailed()) {
			// SneakyThrows lets this checked Exception, carrying the installer's message, leave
			// launch without a throws clause.
			throw new Exception(installer.getErrorMessage());
		}

		stop();

		Map variables = System.getenv();
		// QST_WORKING_DIR overrides APPDATA as the adaptor root. For RTH the folder is ROE-RXX and
		// the executable is roe-rxx.exe.
		String root = (String) variables.get("QST_WORKING_DIR");
		if (root == null) {
			root = (String) variables.get("APPDATA");
		}

		String adaptorName = "ROE";
		if (mode != null) {
			adaptorName += "-" + getAdaptorName(mode);
		}

		workingFolder2 = new File(root, adaptorName).toString();

		File roeWorkingFolder = new File(workingFolder2);

		executable = new File(roeWorkingFolder, getExecutableName(mode) + ".exe");
		if (!executable.exists()) {
			String message = "RMT[" + name + "] process cannot start because the \"" + executable.getAbsolutePath() + "\" does not exist";
			EventReporter.report(message, getClass());

			return -1;
		}

		parameterCount = 2 + (workingFolder == null ? 1 : 2);

		String[] command = new String[parameterCount];
		command[0] = executable.getAbsolutePath();

		if (workingFolder != null) {
			String logName = PathEscaper.escapeFileName(name);
			String folderName = workingFolder.getAbsoluteFile().toString() + File.separatorChar + logName;

			// find a log folder that doesn't exist yet by adding or bumping a numeric suffix
			File f = new File(folderName);
			while (f.exists()) {
				int logIndex = folderName.lastIndexOf(logName);
				String suffix = folderName.substring(logIndex);
				int s = folderName.lastIndexOf("_");

				if (s > 0 && s > logIndex && (s + 1) <= folderName.length()) {
					String value = folderName.substring(s + 1);
					if (value != null && value.length() > 0) {
						try {
							int index = Integer.parseInt(value);
							folderName = folderName.substring(0, s) + "_" + (++index);

							f = new File(folderName);
							continue;
						} catch (Throwable t) {
							String message = "RoeLauncher: Error creating the logs folder name. Using existent folder : " + folderName;
							System.err.println(message);

							break;
						}
					}
				}

				folderName += "_1";
				f = new File(folderName);
			}

			command[2] = ("-log:\"" + folderName + "\"");
		}

		String mdpAddress = OeDefaults.BuySellCodec.getMdpSuffix(mode);
		command[workingFolder == null ? 2 : 3] = ("-updates:\"http://updates.example/ADDON/MDP-" + mdpAddress + "\"");

		// Same probing as above, except that the processes run from the adaptor folder.
		for (int port = startPort; port <= endPort; port++) {
			command[1] = ("-port:" + String.valueOf(port));
			LauncherProcess activeProcess = new LauncherProcess(this, name, command, roeWorkingFolder, listener);
			while (activeProcess.getLauncherState() == LauncherState.STARTING) {
				try {
					Thread.sleep(10L);
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass(), "RMT[" + name + "] launcher startup interrupted");

					activeProcess.markFinished();
					break;
				}
			}

			if (activeProcess.getLauncherState() == LauncherState.RUNNING) {
				process = activeProcess;

				if (listener != null)
					listener.onPortReady(port);

				return port;
			}

			if (activeProcess.getLauncherState() != LauncherState.INVALID_PORT) {
				activeProcess.markFinished();
				activeProcess = null;

				break;
			}

			activeProcess.markFinished();
			activeProcess = null;

			if (startPort == endPort)
				break;
		}

		return -1;
	}

	public void stop() {
		if (process != null) {
			process.markFinished();
			process = null;
		}
	}

	/**
	 * Runs on the worker thread of the process that ended. It ignores STOPPED exits and any
	 * process that is not held in process, such as probes during launch or processes already
	 * stopped. Otherwise it finishes the old process and starts the same command again.
	 */
	final void restart(LauncherState state, String[] command, File folder) {
		if (state == LauncherState.STOPPED)
			return;

		if (process == null)
			return;

		LauncherProcess oldProcess = process;
		if (oldProcess != null)
			oldProcess.markFinished();

		oldProcess = null;
		process = null;

		LauncherProcess activeProcess = new LauncherProcess(this, name, command, folder, listener);
		long t0 = System.currentTimeMillis();
		while (activeProcess.getLauncherState() == LauncherState.STARTING) {
			// Unlike launch, a restart waits at most one second for the new process to bind.
			if (System.currentTimeMillis() - t0 >= 1000L) // 1sec
				break;

			try {
				Thread.sleep(10L);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "RMT[" + name + "] launcher startup interrupted");

				activeProcess.markFinished();
				break;
			}
		}

		if (activeProcess.getLauncherState() == LauncherState.RUNNING) {
			process = activeProcess;

			EventReporter.report("RMT[" + name + "] process was restarted", getClass());

		} else {
			// A process that did not bind in time is finished, and no process is held afterwards.
			activeProcess.markFinished();
			activeProcess = null;

			process = null;

			EventReporter.report("RMT[" + name + "] process cannot be restarted", getClass());
		}
	}

	/**
	 * Only RTH maps to a name; every other source, including null, gives null.
	 */
	public static String getAdaptorName(FeedSource feedSource) {
		if (feedSource == FeedSource.RTH)
			return "RXX";
		else
			return null;
	}

	public static String getExecutableName(FeedSource feedSource) {
		if (feedSource == FeedSource.RTH)
			return "roe-rxx";
		else
			return null;
	}

	public static String getModuleName(FeedSource feedSource) {
		if (feedSource == FeedSource.RTH)
			return "roe_rtm";
		else
			return null;
	}

}
