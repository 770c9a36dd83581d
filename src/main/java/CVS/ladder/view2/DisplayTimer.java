package CVS.ladder.view2;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

/**
 * Pauses the ladder's movement for a second after a command from the contract field or a
 * button, so the rows stay still under the mouse, and hands the command to the pane.
 */
class DisplayTimer
{
	private static final long PAUSE_MILLIS = 1000L;

	private final PriceLadderPane pane;
	private ScheduledTask resumeTask;

	DisplayTimer(PriceLadderPane pane)
	{
		this.pane = java.util.Objects.requireNonNull(pane);
	}

	/** Pauses the movement; a new start within the pause restarts the second. */
	synchronized void start()
	{
		if (resumeTask != null)
		{
			resumeTask.cancelSafely();
		}
		SwingUtils.invokeLater(() -> pane.setMovementPaused(true));
		resumeTask = new ScheduledTask()
		{
			@Override
			public void execute()
			{
				SwingUtils.invokeLater(() -> pane.setMovementPaused(false));
			}
		};
		TimerRegistry.getInstance().getGroup("PL").attachOnce(resumeTask, PAUSE_MILLIS);
	}

	/** Runs the command now. */
	void handleCommand(String command)
	{
		pane.executeCommand(command);
	}

	/** Runs the command on the event thread after the current event. */
	void scheduleCommand(String command)
	{
		SwingUtils.invokeLater(() -> handleCommand(command));
	}

	synchronized void release()
	{
		if (resumeTask != null)
		{
			resumeTask.cancelSafely();
			resumeTask = null;
		}
	}
}
