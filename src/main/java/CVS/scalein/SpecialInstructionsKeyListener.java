package CVS.scalein;

import CVS.util.ErrorReporter;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

/**
 * Lets Enter in the special instructions field act as the Ok button when the matching preference
 * is true.
 */
class SpecialInstructionsKeyListener implements KeyListener {

    final ScaleInIcebergDialog dialog;

    /**
     * Constructs a SpecialInstructionsKeyListener object.
     *
     * @param dialog scale-in dialog window
     */
    SpecialInstructionsKeyListener(ScaleInIcebergDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    /**
     * Handles key typed events.
     *
     * @param event key event
     */
    @Override
    public void keyTyped(KeyEvent event) {
    }

    /**
     * Handles key released events.
     *
     * @param event key event
     */
    @Override
    public void keyReleased(KeyEvent event) {
    }

    /**
     * Handles key pressed events.
     *
     * @param event key event
     */
    @Override
    public void keyPressed(KeyEvent event) {
        if (event == null) {
            return;
        }

        // Enter is consumed whether or not it submits, including when preferences are null.
        if (KeyEvent.VK_ENTER == event.getKeyCode()) {
            try {
                if (dialog.preferences != null) {
                    boolean submit = false;
                    Object registry =
                        dialog.preferences.getValue("order preview - submitting order in special instructions field");
                    if (registry instanceof Boolean) {
                        submit = ((Boolean)registry).booleanValue();
                    }
                    if (submit) {
                        // Goes through the same account checks as the Ok button, so an invalid
                        // account shows an error instead of closing.
                        dialog.onCommand("Ok");
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "CVSScaleInIcebergOrdersDialog.specialInstructionsField.keyPressed()");
            }

            event.consume();
        }
    }
}
