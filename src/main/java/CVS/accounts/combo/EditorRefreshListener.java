/*
 * Forwards each event from the order component to ContingencyEditor.refresh; the editor registers
 * this listener in its constructor and removes it in dispose.
 */
package CVS.accounts.combo;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class EditorRefreshListener implements SimpleListener {
    
    final ContingencyEditor editor;
    
    EditorRefreshListener(ContingencyEditor editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }
    
    @Override
    public void onEvent() {
        editor.refresh();
    }
}
