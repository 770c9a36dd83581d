/*
 * Queued task that, when its context runs it, refreshes the editor's positions from the editor's
 * current state.
 */
package CVS.whatif;

import CVS.util.RunnableTask;

class PositionsUpdateTask extends RunnableTask {
    final PositionsEditor editor;

    PositionsUpdateTask( final PositionsEditor editor ) {
        this.editor = editor;
    }

    @Override
    protected void execute() {
        this.editor.refreshPositions();
    }
}
