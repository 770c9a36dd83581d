package CVS.alarms;

import java.awt.KeyEventPostProcessor;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Lets the alarm panel release its popup when the escape key has been
 * pressed.
 */
class EscapeKeyHandler implements KeyEventPostProcessor
{
    // Init ----------------------------------------------
    final AlarmsPanel panel;

    EscapeKeyHandler(AlarmsPanel panel)
    {
    	this.panel = Objects.requireNonNull(panel);
    }

    // KeyEventPostProcessor -----------------------------
    /** {@inheritDoc} */
    @Override
    public boolean postProcessKeyEvent(KeyEvent event)
    {
        // Only unconsumed escape key presses are acted on.
        if(event.getID() == KeyEvent.KEY_PRESSED &&
           !event.isConsumed() &&
           event.getKeyChar() == KeyEvent.VK_ESCAPE)
        {
            this.panel.refresh();
        }

        // Returning false lets later post-processors see every key event, whether or not it
        // was escape.
        return false;
    }
}
