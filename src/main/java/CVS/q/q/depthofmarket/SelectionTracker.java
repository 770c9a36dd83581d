/*
 * Records the last index of each list selection change it receives; the table is only null-checked
 * and not kept.
 */
package CVS.q.q.depthofmarket;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionTracker implements ListSelectionListener {
	private int lastIndex;

	public SelectionTracker(final DomTable table) {
		super();
		Objects.requireNonNull(table);
		// The value stays -1 until the first event arrives.
		lastIndex = -1;
	}

	@Override
	public void valueChanged(final ListSelectionEvent event) {
		lastIndex = event.getLastIndex();
	}

}
