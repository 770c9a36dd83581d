/*
 * Swing selection listener that forwards every change event to
 * SelectionTracker.handleSelectionChange without inspecting the event.
 */
package CVS.account.risk.monitor;

import java.util.Objects;

class TrackerSelectionListener implements javax.swing.event.ListSelectionListener
{
	final SelectionTracker tracker;

	TrackerSelectionListener(SelectionTracker tracker)
	{
		this.tracker = tracker;
		Objects.requireNonNull(tracker);
	}

	@Override
	public void valueChanged(javax.swing.event.ListSelectionEvent e)
	{
		tracker.handleSelectionChange();
	}
}
