package CVS.M.pages;

import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Repaints the dialog that owns the listener. It is queued once per account update; the repaint
 * runs in the completion step, on the event thread.
 */
class RepaintTask extends LargeOperation {
    final PagesDialogListener listener;

    RepaintTask(final PagesDialogListener listener) {
        super();
        Objects.requireNonNull(listener);
        this.listener = listener;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void doWork() {
    }

    @Override
    public void complete() {
        this.listener.dialog.repaint();
    }
}
