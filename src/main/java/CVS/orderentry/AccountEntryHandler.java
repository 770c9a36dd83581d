package CVS.orderentry;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ControlPane;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Enables and disables one control in a control pane. Enables are delayed and disables are
 * immediate, so a disable always cancels a pending enable.
 */
class AccountEntryHandler extends LifecycleObject
{
	private ControlPane controlPane;
	private String controlId;
	private boolean isActive;
	private ScheduledTask timerTask;

	/**
	 * Create the cancel/replace account entry handler.
	 */
	public AccountEntryHandler(final CancelReplaceSimilarOrdersPreview preview, final ControlPane pane, final String id)
	{
		super();
		Objects.requireNonNull(preview);

		// init the members
		controlPane = pane;
		controlId = id;
		isActive = true;
	}

	@Override
	public void release()
	{
		if(isReleased2())
		{
			return;
		}

		// cancel the timer (out of sync)
		cancelTimer();

		// forget the members
		controlPane = null;
		controlId = null;

		// notify the base
		super.release();
	}

	/**
	 * Cancelling first stops a pending delayed enable from re-enabling the control after this
	 * disable.
	 */
	public void scheduleDisable()
	{
		// cancel any timer task
		synchronized(this)
		{
			cancelTimer();
		}

		// schedule the disable event
		SwingUtils.invokeLater(new AlertSettings(this));
	}

	public void scheduleEnable()
	{
		// cancel any timer task and schedule the enable event
		synchronized(this)
		{
			cancelTimer();
			timerTask = new ActivationMode(this);
			// One-shot enable after 1000 ms. Each new schedule call replaces the pending task.
			TimerRegistry.getInstance().getGroup("Order Entry").attachOnce(timerTask, 1000L);
		}
	}

	final void cancelTimer()
	{
		// cancel the timer (and wait for it to stop)
		synchronized(this)
		{
			// release the timer
			if(timerTask != null)
			{
				timerTask.cancelSafely();
				timerTask = null;
			}
		}
	}

	final void disableAccount()
	{
		try
		{
			controlPane.disableControl(controlId);
		}
		catch(final Throwable t)
		{
		}
	}

	final void enableAccount()
	{
		try
		{
			// Once setActive(false) has been called, a delayed enable leaves the control disabled.
			if(isActive)
			{
				controlPane.enableControl(controlId);
			}
		}
		catch(final Throwable t)
		{
		}
	}

	public void setActive(final boolean active)
	{
		isActive = active;
		if(isActive)
		{
			enableAccount();
		}
		if(!isActive)
		{
			disableAccount();
		}
	}
}
