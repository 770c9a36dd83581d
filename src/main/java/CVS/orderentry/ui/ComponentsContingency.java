package CVS.orderentry.ui;

import CVS.ComponentsV2.display.KeyStrokeListener;

import java.util.Objects;

import javax.swing.KeyStroke;

/**
 * Hands the paused strategy dialog's registered keys (Escape is "close") to the dialog, the same
 * way as its buttons.
 */
class ComponentsContingency implements KeyStrokeListener {

    final PausedStrategyDialog dialog;

    ComponentsContingency(PausedStrategyDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void keyStrokePerformed(KeyStroke keyStroke, String actionName) {
        dialog.onCommand(actionName);
    }
}
