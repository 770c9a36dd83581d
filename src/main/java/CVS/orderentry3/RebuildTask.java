/*
 * Rebuilds the dialog's content from its rows: it clears all children, runs buildLayout again,
 * then revalidates and repaints so the new layout is shown.
 */
package CVS.orderentry3;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildTask extends RunnableTask {
    final OrderReviewDialog dialog;

    RebuildTask (OrderReviewDialog dialog1) {
        Objects.requireNonNull(dialog1);
        dialog = dialog1;
    }

    @Override
    public void execute () {
        dialog.removeAll();
        dialog.buildLayout();
        dialog.revalidate();
        dialog.repaint();
    }
}
