/*
 * Runs one external command on its own worker thread, started by the constructor. While the
 * process runs, two StreamFlusher threads copy its error and output streams into logs, and the
 * output also feeds an MdpStatusListener. When the process exits or fails to start, the outcome is
 * classified into an MdpProcessState and passed with the command to the owner's restart.
 * markFinished can stop the process early, and getProcessState reports STARTING until the listener
 * sees the bound marker.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.WorkerThread;

import java.io.File;
import java.util.Objects;

class MdpProcess extends WorkerThread
{
	private MdpStatusListener outputListener;

	private String processName;

	private String[] command;

	private File workingDir;

	/**
	 * Starts as RUNNING. markFinished sets it to STOPPED before destroying the process, which
	 * keeps doWork from reclassifying the exit.
	 */
	private MdpProcessState state;

	private Process process;

	final MdpProcess2 owner;

	public MdpProcess(MdpProcess2 owner, String processName, String[] command, File workingDir, PortListener listener)
	{
		super(processName);
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.processName = processName;
		this.command = command;
		this.workingDir = workingDir;
		this.state = MdpProcessState.RUNNING;

		this.outputListener = new MdpStatusListener(owner, processName, listener);

		this.start();
	}

	@Override
	public void doWork()
	{
		if (isFinished())
		{
			return;
		}

		// Lists each argument as command[i]=value, plus the working folder, for the start report
		// and any failure report.
		StringBuffer logBuffer = new StringBuffer();
		int i;
		for (i = 0; i < command.length; i++)
		{
			logBuffer.append("command[");
			logBuffer.append(i);
			logBuffer.append("]=");
			logBuffer.append(command[i]);
			logBuffer.append('\n');
		}
		if (workingDir != null)
		{
			logBuffer.append("workingFolder=\"");
			logBuffer.append(workingDir.getAbsolutePath());
			logBuffer.append("\"");
		}
		EventReporter.report("MDP[" + processName + "] start the process", getClass(), logBuffer.toString());
		try
		{
			process = Runtime.getRuntime().exec(command, null, workingDir);
			EventReporter.report("MDP[" + processName + "] process started", getClass());

			// Only the output stream feeds the status listener; the error stream is just logged.
			StreamFlusher flusher = new StreamFlusher(owner, "MDP [" + processName + "] Error", process.getErrorStream(), null);
			flusher.start();

			flusher = new StreamFlusher(owner, "MDP [" + processName + "] Output", process.getInputStream(), outputListener);
			flusher.start();

			int errorCode = process.waitFor();
			process = null;

			// For example, exit code 0 gives STOPPED, 10 or 1000 gives INVALID_PORT, and 1 gives
			// CANNOT_START. A state already set to STOPPED by markFinished is kept.
			if (state != MdpProcessState.STOPPED)
			{
				if (errorCode == 0)
				{
					state = MdpProcessState.STOPPED;
				}
				else if (errorCode == 10 || errorCode == 1000)
				{
					state = MdpProcessState.INVALID_PORT;
				}
				else
				{
					state = MdpProcessState.CANNOT_START;
				}
			}

			EventReporter.report("MDP[" + processName + "] process stopped with error code " + String.valueOf(errorCode), getClass());
		}
		catch (Throwable t)
		{
			// Any exception from exec or waitFor, including an interrupted wait, is classified as
			// INVALID_COMMAND.
			state = MdpProcessState.INVALID_COMMAND;

			ErrorReporter.report(t, getClass(), "MDP[" + processName + "] execute the process with this command: \"" + logBuffer.toString()
					+ "\"");

			EventReporter.report("MDP[" + processName + "] cannot start the process", getClass(), logBuffer.toString());
		}

		// restart is called on every path, including start failures and stops requested through
		// markFinished.
		owner.restart(state, command, workingDir);
	}

	@Override
	public void markFinished()
	{
		if (isFinished())
		{
			return;
		}

		if (process != null)
		{
			if (state == MdpProcessState.RUNNING)
			{
				try
				{
					state = MdpProcessState.STOPPED;
					EventReporter.report("MDP[" + processName + "] destroy the process", getClass());
					process.destroy();
				}
				catch (Throwable t)
				{
					ErrorReporter.report(t, getClass(), "MDP[" + processName + "] destroy the process");
				}
			}

			process = null;
		}

		// Releasing the listener drops its PortListener, so a later Unbound line no longer
		// notifies it.
		outputListener.release();

		super.markFinished();
	}

	public MdpProcessState getProcessState()
	{
		// While RUNNING but not yet bound, callers see STARTING; other states pass through
		// unchanged.
		return state == MdpProcessState.RUNNING && !outputListener.isBound() ? MdpProcessState.STARTING : state;
	}
}
