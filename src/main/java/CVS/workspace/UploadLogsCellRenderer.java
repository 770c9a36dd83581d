package CVS.workspace;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the file names of the UploadLogsDialog in the dialog's font, with the name as tooltip,
 * since long log file names do not fit the list.
 */
class UploadLogsCellRenderer extends DefaultListCellRenderer {

	final UploadLogsDialog dialog;

	UploadLogsCellRenderer(UploadLogsDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setFont(list.getFont());
		setToolTipText(value == null ? null : value.toString());
		return this;
	}
}
