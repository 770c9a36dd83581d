/*
 * Deferred task that reruns TimeEditor.rebuildLayout; the new setting is read there only when the
 * editor has no fixed editorLayout.
 */
package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.util.Objects;

/*package*/ class TimeEditorRefreshTask extends RunnableTask {

    final TimeEditorPropertyListener owner;

    /*package*/ TimeEditorRefreshTask(TimeEditorPropertyListener listener) {
        Objects.requireNonNull(listener);
        owner = listener;
    }

    @Override
    public void execute() {
        owner.editor.rebuildLayout();
    }
}
