/*
 * Mouse-wheel handler that fires action code 9 on the editor for each wheel event, which can hide
 * the suggestion popup through resetSuggestionOnKey. Any error thrown is reported, not propagated.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.event.MouseWheelEvent;
import java.util.Objects;

class ScrollWheelHandler extends MouseListenerAdapter {
    final CompletionEditor editor;

    ScrollWheelHandler(CompletionEditor editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void handleWheel(MouseWheelEvent e) {
        try {
            editor.fireAction((byte) 9);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass());
        }
    }
}
