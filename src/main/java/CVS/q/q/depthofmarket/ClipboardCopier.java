/*
 * Puts the current quote and depth table on the system clipboard as text and HTML, but only when
 * Provisioning reports the feature checked in copyToClipboard. It keeps the quote, table model and
 * label mapping until release clears them, so copyToClipboard must not be called after release.
 */
package CVS.q.q.depthofmarket;

import CVS.quotes.QuoteModel;
import CVS.ladder.view.FamilyMapping;

import java.awt.Toolkit;

/**
 * The ClipboardCopier copies to the clipboard.
 */
class ClipboardCopier extends CVS.LifecycleObject {

    private QuoteModel quote;
    private DepthOfMarketTableModel table;
    private FamilyMapping fm;


    /**
     * @param quoteModel
     * @param tableModel
     * @param familyMapping
     */
    public ClipboardCopier(QuoteModel quoteModel, DepthOfMarketTableModel tableModel, FamilyMapping familyMapping) {

        quote = quoteModel;
        table = tableModel;
        fm = familyMapping;

    }

    @Override
    public void release() {

        if (isReleased2()) {
            return;
        }

        quote = null;
        table = null;
        fm = null;

        super.release();

    }


    /**
     * copies to the system/OS clipboard
     */
    public void copyToClipboard() {

        CVS.Provisioning provisioning = CVS.Provisioning.getInstance();

        // Without this feature the call returns silently and the clipboard is left unchanged.
        if (!provisioning.hasFeature(4611686018427387905L)) {
            return;
        }

        QuoteTransferable __transferable = new QuoteTransferable(this, quote, table, fm);

        Toolkit toolkit = Toolkit.getDefaultToolkit();

        java.awt.datatransfer.Clipboard sysClipboard = toolkit.getSystemClipboard();

        // Passing the transferable as the owner as well means it receives lostOwnership when other
        // contents replace it.
        sysClipboard.setContents(__transferable, __transferable);

    }

}
