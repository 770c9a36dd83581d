/*
 * Copies a table selection to the system clipboard as tab-separated text. It wraps the table and
 * the chosen row and column indices in a TableDataSelection, which serves as both the clipboard
 * contents and its owner. copyToClipboard must run before release, because release drops the table
 * reference it reads.
 */
package CVS.chart.export;

import CVS.ComponentsV2.SortableTable;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

class CopySelectionAction extends LifecycleObject {

    private SortableTable table;
    private int[] selectedRows;
    private int[] selectedColumns;

    public CopySelectionAction(final SortableTable table, final int[] selectedRows, final int[] selectedColumns) {
        this.table = table;
        this.selectedRows = selectedRows;
        this.selectedColumns = selectedColumns;
    }

    @Override
    public void release() {
        if (!isReleased()) {
            table = null;
            selectedRows = null;
            selectedColumns = null;
            super.release();
        }
    }

    public void copyToClipboard() {
        try {
            final TableDataSelection newContent = new TableDataSelection(table, selectedRows, selectedColumns);
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            final Clipboard clipboard = toolkit.getSystemClipboard();
            clipboard.setContents(newContent, newContent);
        } catch (Exception e) {
            // Failures are reported rather than thrown, including an unavailable clipboard or a
            // call made after release has cleared the table.
            ErrorReporter.report(e, getClass(), "Populating the clipboard with the data");
        }
    }
}
