package CVS.ComponentsV2.buttons;

import CVS.util.ScheduledTask;

class IconUpdateTask extends ScheduledTask
{
	final ActionButtonBase component;

	IconUpdateTask(ActionButtonBase component)
	{
		super();

		this.component=component;
	}

	@Override
	public void execute()
	{
		// Runs on the timer thread, where updateIcon rescales the icon at once.
		component.updateIcon();
	}
}
