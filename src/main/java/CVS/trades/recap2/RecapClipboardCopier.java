/*
 * Copies a trades recap to the system clipboard in tab-separated and HTML forms.
 */
package CVS.trades.recap2;

import CVS.LifecycleObject;

import java.awt.Toolkit;

public class RecapClipboardCopier extends LifecycleObject {

    TradesRecap model;

    public RecapClipboardCopier(TradesRecap model) {
        this.model = model;
    }

    public void release() {

        if (isReleased2()) return;

        model = null;
        super.release();
    }

    public void copyToClipboard() {

        RecapClipboardTransferable transferable = new RecapClipboardTransferable(this);

        // The transferable is also the clipboard owner, so it can drop its text when replaced. It
        // reads the model while being built, so this needs a model that has not been released.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, transferable);

    }
}
