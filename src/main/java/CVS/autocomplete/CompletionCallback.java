/*
 * Callback that runs the given editor's applyCompletion when invoked; the constructor rejects a
 * null editor.
 */
package CVS.autocomplete;

import java.util.Objects;

class CompletionCallback implements Callback {
    final CompletionEditor editor;

    CompletionCallback(CompletionEditor editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void invoke() {
        editor.applyCompletion();
    }
}
