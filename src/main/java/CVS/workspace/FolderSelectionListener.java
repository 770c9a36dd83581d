package CVS.workspace;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the files of the log folder selected in the UploadLogsDialog once the selection settles.
 */
class FolderSelectionListener implements ListSelectionListener {

	final UploadLogsDialog dialog;

	FolderSelectionListener(UploadLogsDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			dialog.populateFiles();
		}
	}
}
