/*
 * Holds the quote board until released and, on each copy, places a fresh ClipboardContents
 * snapshot of it on the system clipboard as both contents and owner; release runs once and drops
 * the board.
 */
package CVS.quoteboard;

import CVS.LifecycleObject;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

class ClipboardCopyAction extends LifecycleObject
{
    private QuoteBoard table;
    
    public ClipboardCopyAction(final QuoteBoard table) {
        this.table = table;
    }
    
    @Override
    public void release() {
        if (this.isReleased()) {
            return;
        }
        this.table = null;
        super.release();
    }
    
    public void copyToClipboard() {
        final ClipboardContents contents = new ClipboardContents(this, this.table);
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(contents, contents);
    }
}
