/*
 * Lets Enter in the special-instructions field act like the dialog's Ok button when the
 * order-entry setting for submitting from that field is on.
 */
package CVS.scalein;

import CVS.orderentry.OrderEntrySettings;
import CVS.util.ErrorReporter;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class SpecialInstructionsKeyListener2 implements KeyListener
{
    final ScaleInLimitDialog dialog;
    
    SpecialInstructionsKeyListener2(final ScaleInLimitDialog dialog) {
        super();
        this.dialog = Objects.requireNonNull(dialog);
    }
    
    @Override
    public void keyTyped(final KeyEvent e) {
    }
    
    @Override
    public void keyReleased(final KeyEvent e) {
    }
    
    @Override
    public void keyPressed(final KeyEvent e) {
        // Enter submits the dialog when the setting allows it
        if (e != null && KeyEvent.VK_ENTER == e.getKeyCode()) {
            try {
                final OrderEntrySettings settings = OrderEntrySettings.getInstance();
                // The setting value is unboxed as a Boolean, so a missing or non-Boolean value
                // throws and ends in the error report instead of submitting.
                if (settings != null && (Boolean)settings.getValue("order preview - submitting order in special instructions field")) {
                    this.dialog.onCommand("Ok");
                }
            }
            catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "CVSScaleInLimitOrdersDialog.specialInstructionsField.keyPressed()");
            }
            // Enter is consumed whether or not the setting is on, so later handlers see this key
            // press as already used.
            e.consume();
        }
    }
}
