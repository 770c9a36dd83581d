/*
 * Listens for key presses in the special instructions field and turns Enter into an order
 * submission when the user setting allows it. Nothing happens once the pane's canClose() is true,
 * and any error is passed to ErrorReporter instead of being thrown into AWT event dispatch.
 */
package CVS.trade.ticket;

import CVS.orderentry.OrderEntrySettings;
import CVS.util.ErrorReporter;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class SpecialInstructionsKeyListener
implements KeyListener {
    final SpecialInstructionsPane pane;

    SpecialInstructionsKeyListener(SpecialInstructionsPane pane) {
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        try {
            if (this.pane.canClose()) {
                return;
            }
            // 10 is the Enter key
            if (e != null && KeyEvent.VK_ENTER == e.getKeyCode()) {
                OrderEntrySettings settings = OrderEntrySettings.getInstance();
                if (settings != null && this.pane.tradeTicket != null) {
                    Object value = settings.getValue("order preview - submitting order in special instructions field");
                    // Only a Boolean true starts the ticket. A missing or non-Boolean setting, or
                    // a null tradeTicket, still consumes the Enter press, so the key never reaches
                    // the field.
                    if (value instanceof Boolean && ((Boolean)value).booleanValue()) {
                        this.pane.tradeTicket.onStart();
                    }
                }
                e.consume();
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Trade Ticket - SpecialInstructionsPane - KeyboardListener.keyPressed()");
        }
    }
}
