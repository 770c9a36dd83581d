/*
 * Holds a chosen set of rows and columns of a quote table, with a title and column model, and
 * copies them to the system clipboard on request. The constructor only stores the references.
 * release clears them and passes on to the superclass release.
 */
package CVS.options.chain;

import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.quotes.QuoteModel;

import java.awt.Toolkit;

public class TableClipboardAction extends LifecycleObject
{
    private QuoteModel table;
    private String title;
    private OptionsTableModel columns;
    private int[] columnIndexes;
    private int[] rowIndexes;

    public TableClipboardAction(QuoteModel table, String title, OptionsTableModel columns,
                                int[] columnIndexes, int[] rowIndexes)
    {
        this.table = table;
        this.title = title;
        this.columns = columns;
        this.columnIndexes = columnIndexes;
        this.rowIndexes = rowIndexes;
    }

    @Override
    public void release()
    {
        // A repeated release returns here, so the references are cleared and the superclass
        // release runs once.
        if (this.isReleased2())
        {
            return;
        }
        this.table = null;
        this.title = null;
        this.columns = null;
        this.columnIndexes = null;
        this.rowIndexes = null;
        super.release();
    }

    public void copyToClipboard()
    {
        // Without the provisioned feature the call does nothing, and the clipboard keeps whatever
        // it held before.
        if (!Provisioning.getInstance().hasFeature(0x4000000000000001L))
            return;

        // The same object is registered as both the contents and the clipboard owner, so it is the
        // one told when a later copy replaces it.
        ClipboardContent clipboard = new ClipboardContent(this, this.table, this.title, this.columns,
                this.columnIndexes, this.rowIndexes);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipboard, clipboard);
    }
}
