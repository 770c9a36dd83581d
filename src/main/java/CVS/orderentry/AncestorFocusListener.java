/*
 * Reacts when this listener's component is added under an ancestor by queueing a ConfirmYesTask on
 * the Swing event queue, so the preview's Yes button takes focus after the add completes.
 */
package CVS.orderentry;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class AncestorFocusListener extends AncestorListenerAdapter
{
	final CancelReplaceSimilarOrdersPreview preview;

	AncestorFocusListener(final CancelReplaceSimilarOrdersPreview cancelreplacesimilarorderspreview)
	{
		super();
		preview = Objects.requireNonNull(cancelreplacesimilarorderspreview);
	}

	@Override
	public void handleAdded(final AncestorEvent evt)
	{
		// focus on the Yes button
		SwingUtils.invokeLater(new ConfirmYesTask(this));
	}
}
