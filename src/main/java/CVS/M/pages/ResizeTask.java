/*
 * Wraps PagesDialog.resize as a task so that scheduleResize can run it on the event thread through
 * invokeAndWait.
 */
package CVS.M.pages;

import CVS.util.RunnableTask;

import java.util.Objects;

class ResizeTask extends RunnableTask {
    final PagesDialog dialog;

    ResizeTask(final PagesDialog dialog) {
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        this.dialog.resize();
    }
}
