package CVS.quotes.monitor;

import java.awt.Toolkit;

import CVS.LifecycleObject;
import CVS.Provisioning;

/**
 * copies the selected rows of a {@link QuoteTableModel} to the clipboard.
 */

public class TableCopyAction
        extends LifecycleObject {
    /**
     * the table model containing the data.
     */
    private QuoteTableModel table;

    /**
     * the selected rows to copy.
     */
    private int[] selectedRows;

    /**
     * the selected columns to copy.
     */
    private int[] selectedColumns;

    //---------------------------------------------------------------------------------------------------------------
    //	Life Cycle
    //

    public TableCopyAction(QuoteTableModel table, int[] selectedRows, int[] selectedColumns) {
        this.table = table;
        this.selectedRows=selectedRows;
        this.selectedColumns=selectedColumns;
    }

    @Override
    public void release() {
        // Release runs only once; a repeated call returns here without clearing fields or calling
        // super.release() again.
        if (isReleased2()) {
            return;
        }

        this.selectedRows=null;
        this.selectedColumns=null;
        this.table = null;

        super.release();
    }

    public void copyToClipboard() {
        // check provisioning
        if (!Provisioning.getInstance().hasFeature(4611686018427387905L)) {
            // Without the provisioned feature the copy does nothing and the clipboard keeps its
            // previous contents.
            return;
        }
        // Both text forms are built here in the constructor, so later table changes do not alter
        // what was copied.
        ClipboardContent content = new ClipboardContent(this, table, selectedRows, selectedColumns);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, content);
    }
}
