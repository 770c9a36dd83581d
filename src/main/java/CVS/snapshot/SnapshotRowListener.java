package CVS.snapshot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Listener for row focus changes.
 */
class SnapshotRowListener extends MouseAdapter {
	final SnapshotPanel owner;
	
	/**
	 * Creates the listener.
	 * @param parent the panel to which the row listener is attached.
	 */
	SnapshotRowListener(SnapshotPanel parent) {
		super();
		owner = Objects.requireNonNull(parent);
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		// The cast holds because this listener is attached only to rows, never to the spacer
		// struts.
		SnapshotPanel2 row = (SnapshotPanel2)e.getSource();
		// The result is negative if the row is not in the owner's list.
		SnapshotPanel.setSelectedIndex(owner.rows.indexOf(row));
	}

}
