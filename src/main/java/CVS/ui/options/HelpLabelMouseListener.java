/*
 * Switches the label's cursor to a hand while the pointer is over it and back to the default when
 * it leaves, and sends the "Help" command to the view on a click.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JLabel;

/**
 * Shows a hand cursor over the help label and opens help on click.
 */
class HelpLabelMouseListener extends MouseListenerAdapter {

    final JLabel button;
    final OptionsView view;

    HelpLabelMouseListener(OptionsView view, JLabel button) {
        this.button = button;
        // The view must be non-null, but the label is not checked, so a null label fails only on
        // the first mouse enter or exit.
        Objects.requireNonNull(view);
        this.view = view;
    }

    @Override
	public void handleEntered(MouseEvent event) {
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
	public void handleExited(MouseEvent event) {
        button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
	public void handleClicked(MouseEvent event) {
        view.handle("Help");
    }
}
