/*
 * Handles the add button: each action creates an InstructionRow with the editor's opacity and adds
 * it in edit mode with no accounts, so no kind is preset.
 */
package CVS.accounts.combo;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class EditorAddListener implements StringActionListener {
    
    final ContingencyEditor editor;
    
    EditorAddListener(ContingencyEditor editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }
    
    @Override
    public void actionPerformed(String cmd) {
        InstructionRow row = new InstructionRow(editor);
        row.setOpaque(editor.isOpaque());
        editor.addRow(row, null, null, true);
    }
}
