/*
 * Focus listener on the symbol text box. On focus gain it restores the plain symbol and, if a
 * selection is pending, collapses the selection to the caret. On focus loss it queues a
 * FocusLostTask through SwingUtils.invokeLater, so the owner's refreshDisplay runs after the
 * current event.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.FocusListenerAdapter;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.awt.event.FocusEvent;
import java.util.Objects;

class SymbolFieldFocusAdapter extends FocusListenerAdapter {
    final SymbolField owner;

    SymbolFieldFocusAdapter(SymbolField owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handleFocusGained(FocusEvent e) {
        owner.resetDisplay();
        if (owner.selectionPending) {
            owner.selectionPending = false;
            // With both ends at the caret, nothing stays selected.
            owner.textBox.setSelectionEnd(owner.textBox.getCaretPosition());
            owner.textBox.setSelectionStart(owner.textBox.getCaretPosition());
        }
    }

    @Override
    public void handleFocusLost(FocusEvent e) {
        WorkerThread task = new FocusLostTask(this, "Quotes.SymbolField - adapter focus lost");
        SwingUtils.invokeLater(task);
    }
}
