/*
 * Keeps a PriceOffsetPanel's price and tick-offset editors in step: an edit in either one
 * recomputes the other.
 */
package CVS.order.entry4;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;

import java.util.Objects;

class EditorChangeListener implements UpdateListener {
    final PriceOffsetPanel panel;

    EditorChangeListener(PriceOffsetPanel owner) {
        this.panel = Objects.requireNonNull(owner);
    }

    @Override
    public void onUpdate(PriceEditor priceEditor, String s, String s1) {
    }

    @Override
    public void onUpdate(PriceEditor editor, String price) {
        // Editors are told apart by the names they were given at construction; an editor with any
        // other name triggers no update.
        if (editor.getEditorName().equals("priceEditor")) {
            // update offset
            panel.updateOffset();
        } else if (editor.getEditorName().equals("offsetEditor")) {
            // update price
            panel.applyOffset();
        }
    }
}
