/*
 * Ends the current tree edit whenever the edited check box or toggle changes state, so each click
 * commits the edited item at once.
 */
package CVS.M.treefilter.view;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class EditorItemListener implements ItemListener {

    final ItemCellEditor editor;

    EditorItemListener(ItemCellEditor editor) {
        super();
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        editor.stopCellEditing();
    }    
}
