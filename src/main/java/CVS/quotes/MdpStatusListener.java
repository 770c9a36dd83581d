package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.EventReporter;

import java.util.Objects;

/**
 * Watches the process's standard output. "[SYS] Bound" marks the process as bound, which moves
 * MdpProcess.getProcessState from STARTING to RUNNING. Once set, bound is never cleared.
 */
class MdpStatusListener extends LifecycleObject
{

	private String processName;

	private boolean bound;

	private PortListener listener;

	public MdpStatusListener(MdpProcess2 owner, String processName, PortListener listener)
	{
		super();
		Objects.requireNonNull(owner);
		this.processName = processName;
		this.listener = listener;
		this.bound = false;
	}

	@Override
	public void release()
	{
		if (isReleased2())
		{
			return;
		}

		// Dropping the listener means an "[SYS] Unbound" line that arrives after release fires no
		// callback.
		this.listener = null;

		super.release();
	}

	public boolean isBound()
	{
		return bound;
	}

	public void handleMessage(String message)
	{
		if (message == null)
		{
			return;
		}

		if (message.startsWith("[SYS]"))
		{
			EventReporter.report("MDP[" + processName + "] message: \"" + message + "\"", getClass());

			if (message.startsWith("[SYS] Bound"))
			{
				bound = true;
			}
			else if (message.startsWith("[SYS] Unbound"))
			{
				if (listener != null)
				{
					listener.onStopped();
				}
			}
		}
	}

}
