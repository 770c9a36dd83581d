/*
 * Runs on the Swing event queue and asks the preview's button bar, reached through the listener,
 * to focus the button labelled Yes.
 */
package CVS.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class ConfirmYesTask extends RunnableTask
{
	final AncestorFocusListener listener;

	ConfirmYesTask(final AncestorFocusListener ancestorfocuslistener)
	{
		super();
		listener = Objects.requireNonNull(ancestorfocuslistener);
	}

	@Override
	public void execute()
	{
		listener.preview.buttonBar.focusButton("Yes");
	}
}
