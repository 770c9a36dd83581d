package CVS.extension;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

/**
 * Key listener
 */
class InputKeyListener implements KeyListener {

    /**
     * The panel reference
     */
    final ExtensionPanel2 panel;

    /**
     * Constructor
     *
     * @param panel the panel
     */
    InputKeyListener(final ExtensionPanel2 panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /**
     * @param event the event
     */
    @Override
    public void keyTyped(final KeyEvent event) {
        // Enter clears completion state before submitting, and any other typed key also clears it.
        // The next Tab then matches the edited text.
        if (event.getKeyChar() == '\n') {
            // Submit the command directly to the extension
            this.panel.clearAutoComplete();
            this.panel.submitCommand();
            event.consume();

        } else if (event.getKeyChar() == '\t') {
            // Perform auto-complete
            this.panel.autoCompleteCommand();
            // Consumed so the tab character is not inserted into the field.
            event.consume();

        } else {
            // Clear the search state if any
            this.panel.clearAutoComplete();
        }
    }

    /**
     * @param event the event
     */
    @Override
    public void keyReleased(final KeyEvent event) {
        // Nothing to do
    }

    /**
     * @param event the event
     */
    @Override
    public void keyPressed(final KeyEvent event) {
        // The previous and next checks are independent. Each one matches either a key code or the
        // key's text.
        if (event.getKeyCode() == KeyEvent.VK_UP ||
                event.getKeyCode() == KeyEvent.VK_KP_UP ||
                KeyEvent.getKeyText(event.getKeyCode()).equalsIgnoreCase("up")) {
            this.panel.showPreviousCommand();
        }
        if (event.getKeyCode() == KeyEvent.VK_DOWN ||
                event.getKeyCode() == KeyEvent.VK_KP_DOWN ||
                KeyEvent.getKeyText(event.getKeyCode()).equalsIgnoreCase("down")) {
            this.panel.showNextCommand();
        }
    }
}
