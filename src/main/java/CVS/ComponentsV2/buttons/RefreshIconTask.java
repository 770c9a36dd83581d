/*
 * A scheduled task that calls refreshDisabledIcon, so that method can defer its work when it is
 * asked on the event thread.
 */
package CVS.ComponentsV2.buttons;

import CVS.util.ScheduledTask;

class RefreshIconTask extends ScheduledTask
{
	final ActionButtonBase component;

	RefreshIconTask(ActionButtonBase component)
	{
		super();

		this.component=component;
	}

	@Override
	public void execute()
	{
		component.refreshDisabledIcon();
	}
}
