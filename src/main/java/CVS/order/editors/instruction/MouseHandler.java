package CVS.order.editors.instruction;

import CVS.orderentry.OrderEntrySettings;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * An adapter class to handle mouse events of an {@link EditorField}.
 *
 */
class MouseHandler extends MouseAdapter {

    /**
     * Owner of this listener.
     */
    final EditorField owner;


    /**
     * Creates a new instance.
     * @param owner  Owner of this listener.
     *
     * @throws NullPointerException  if {@code owner} is {@code null}.
     */
    MouseHandler(EditorField owner) {
        super();

        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    
    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
     */
    @Override public void mousePressed(MouseEvent e) {
        // Mark the event as a button press.
        owner.pressed = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override public void mouseClicked(MouseEvent e) {
        // The setting must hold a Boolean. While it is false, clicks do nothing and a recorded
        // press is not reset.
        if ((Boolean) OrderEntrySettings.getInstance().getSettings().getProperty("Enable default quantity presets").getValue()) {
            // Check if the event is a button press.
            if (owner.pressed) {
                // A click that follows a recorded press always opens a fresh menu. Toggling
                // applies only to clicks without a recorded press.
                owner.showMenu();
            } else {
                // Check if the menu was..
                if (owner.menu == null) { // .. closed.
                    owner.showMenu();
                } else { // .. opened.
                    owner.hideMenu();
                }
            }

            // The flag is reset so the next click is judged by its own press.
            owner.pressed = false;
        }
    }
}
