/*
 * A task queued by ActionButtonBase.initBorders through SwingUtils.invokeLater that stops the
 * button from taking keyboard focus.
 */
package CVS.ComponentsV2.buttons;

import CVS.util.RunnableTask;

class FocusDisableTask extends RunnableTask
{
	final ActionButtonBase component;

	FocusDisableTask(ActionButtonBase component)
	{
		super();

		this.component=component;
	}

	@Override
	public void execute()
	{
		this.component.setFocusable(false);
	}
}
