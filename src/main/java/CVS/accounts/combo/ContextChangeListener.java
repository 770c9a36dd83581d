/*
 * Relays an editor update to the owning ContingencyEditor's component: it refreshes the component,
 * then fires the component's panel callback when one is set.
 */
package CVS.accounts.combo;

import CVS.ComponentsV2.ActionCallback;
import CVS.order.editors.instruction.EditorUpdateListener;

import java.util.Objects;

class ContextChangeListener implements EditorUpdateListener {
    
    final ContingencyEditor editor;
    
    ContextChangeListener(ContingencyEditor editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }
    
    @Override
    public void update() {
        editor.component.refresh();
        ActionCallback pageCallback = editor.component.getPanel();
        if (pageCallback == null) {
            return;
        }
        pageCallback.onAction();
    }
}
