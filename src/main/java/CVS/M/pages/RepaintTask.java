package CVS.M.pages;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Repaints the dialog that owns the listener. It is queued once per account update.
 */
class RepaintTask extends RunnableTask {
    final PagesDialogListener listener;

    RepaintTask(final PagesDialogListener listener) {
        super();
        Objects.requireNonNull(listener);
        this.listener = listener;
    }

    @Override
    public void execute() {
        this.listener.dialog.repaint();
    }
}
