/*
 * A MonitorTask that calls refresh on its SettingsDialog when executed. The dialog submits it
 * through invokeAndWait when refresh is called off the event thread.
 */
package CVS.hub.testsettings;

import CVS.util.MonitorTask;

import java.util.Objects;

class RepaintTask extends MonitorTask
{
	final SettingsDialog owner;

	/**
	 * Constructor
	 *
	 * @param dialog->The dialog to refresh
	 */
	RepaintTask(SettingsDialog dialog)
	{
		super();
		// A null dialog fails here with a NullPointerException instead of later inside execute.
		this.owner = Objects.requireNonNull(dialog);
	}

	@Override
	public void execute()
	{
		owner.refresh();
	}

}
