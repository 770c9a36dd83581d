package CVS.accounts.combo;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Instruction combo handler of the rows: a value picked in a row refreshes the editor.
 */
class RowCommitListener implements ValueListener {
    
    final ContingencyEditor editor;
    
    RowCommitListener(ContingencyEditor editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }
    
    @Override
    public void putObject(String name, Object value) {
        editor.onContextChanged(name, value);
    }

    @Override
    public void putString(String name, String value) {
        editor.onContextChanged(name, value);
    }

    @Override
    public void putBoolean(String name, boolean value) {
        editor.onContextChanged(name, Boolean.valueOf(value));
    }
}
