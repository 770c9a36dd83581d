package CVS.test;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Reloads the RFQ import dialog's file list when another log folder is selected.
 */
class BidChaseContingency implements ListSelectionListener {

	final ImportRfqDialog owner;
	
	BidChaseContingency (ImportRfqDialog owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Only the final event of a selection change reloads the files.
		if (!e.getValueIsAdjusting()) {
			owner.loadFiles();
		}
	}
}
