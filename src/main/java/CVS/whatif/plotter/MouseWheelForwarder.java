package CVS.whatif.plotter;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Mouse wheel forwarder between the spinner controller and the mouse wheel events that it listens to. The instance of
 * this class will forward wheel events to its own controller's method which handles the control logic.
 *
 * @see SpinnerWheelController
 */
class MouseWheelForwarder implements MouseWheelListener {
    /**
     * The controller that is backing this forwarder and to which all events are dispatched.
     */
    final SpinnerWheelController owner;

    /**
     * Creates a forwarding mouse wheel listener that will report everything that it receives to the controller.
     *
     * @param owner The object that receives all events that this forwarder has picked up.
     */
    MouseWheelForwarder(SpinnerWheelController owner) {
        this.owner = owner;
    }

    /**
     * Forwards the units as they come, negative for up and positive for down, so all direction
     * handling stays in the controller.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
        //negative when scrolled up, positive when scrolled down
        owner.scroll(event.getUnitsToScroll());
        // Marks the event consumed so it counts as handled by this spinner.
        event.consume();
    }
}
