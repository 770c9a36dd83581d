/*
 * Runs on the Swing thread and looks for a focusable component within the preview's price field,
 * requesting focus on it; if none is found nothing happens.
 */
package CVS.orderentry;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.util.Objects;

class FocusRequestTask extends RunnableTask
{
	final CancelReplaceSimilarOrdersPreview preview;

	FocusRequestTask(final CancelReplaceSimilarOrdersPreview cancelreplacesimilarorderspreview)
	{
		super();
		preview = Objects.requireNonNull(cancelreplacesimilarorderspreview);
	}

	@Override
	public void execute()
	{
		// find a focusable component
		final Component component = SwingUtils2.findFocusableComponent(preview.priceField);
		if(component != null)
		{
			// focus on the component
			component.requestFocus();
		}
	}
}
