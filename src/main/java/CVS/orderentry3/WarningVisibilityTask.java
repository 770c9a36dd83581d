/*
 * Adds or removes the warning panel in the dialog's warning holder and changes the dialog height
 * by the panel's preferred height, then validates, repaints and calls onAction. The parent checks
 * make a repeated call with the same flag do nothing.
 */
package CVS.orderentry3;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runnable showing/hiding the warning status line in the parent dialog.
 */
class WarningVisibilityTask extends RunnableTask {
    final boolean visible;
    final OrderReviewDialog dialog;

    WarningVisibilityTask (OrderReviewDialog dialog1, boolean visible1) {
        super();
        visible = visible1;
        Objects.requireNonNull(dialog1);
        dialog = dialog1;
    }

    @Override
    public void execute () {
        if (visible) {
            if (dialog.warningPanel.getParent() == null) {
                dialog.warningHolder.add(dialog.warningPanel);
                double h2 = dialog.getPreferredSize().getHeight();
                double wph = dialog.warningPanel.getPreferredSize().getHeight();
                // Height grows by the panel height, read after the add: a dialog preferred height
                // of 300 and a panel of 50 give 350.
                dialog.setHeight2((int)(h2 + wph));
                dialog.validate();
                dialog.repaint();
                dialog.onAction();
            }
        } else {
            if (dialog.warningPanel.getParent() == dialog.warningHolder) {
                dialog.warningHolder.remove(dialog.warningPanel);
                double h1 = dialog.getPreferredSize().getHeight();
                double wp = dialog.warningPanel.getPreferredSize().getHeight();
                // Shrinking mirrors the add: the panel's height is subtracted from the preferred
                // height read after the removal.
                dialog.setHeight2((int)(h1 - wp));
                dialog.validate();
                dialog.repaint();
                dialog.onAction();
            }
        }
    }
}
