package CVS.workspace;

import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * Orders the log folders of the UploadLogsDialog by the time their directory was last written,
 * newest first when descending. Folders without a log date (such as "OA Archive") go last.
 */
class FolderComparator implements ObjectComparator {

	final UploadLogsDialog dialog;
	private final boolean descending;

	FolderComparator(UploadLogsDialog dialog, boolean descending) {
		this.dialog = Objects.requireNonNull(dialog);
		this.descending = descending;
	}

	@Override
	public int compare(Object a, Object b) {
		long timeA = dialog.folderTime((String) a);
		long timeB = dialog.folderTime((String) b);
		if (timeA <= 0 || timeB <= 0) {
			// undated folders after the dated ones
			return Long.compare(timeB <= 0 ? 0 : 1, timeA <= 0 ? 0 : 1);
		}
		int order = Long.compare(timeA, timeB);
		return descending ? -order : order;
	}
}
