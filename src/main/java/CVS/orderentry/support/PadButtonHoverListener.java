/*
 * Mouse listener on every pad button: entering or leaving a button sets or clears the controller's
 * button-hover flag, which keeps the pad open while the pointer is over a button.
 */
package CVS.orderentry.support;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class PadButtonHoverListener extends MouseListenerAdapter
{
    final PadController controller;
    
    
    PadButtonHoverListener(PadController controller)
    {
        super();
        Objects.requireNonNull(controller);
        this.controller=controller;
    }
    
    
    public void handleEntered(MouseEvent e)
    {
        controller.onButtonEntered();
    }
    
    
    public void handleExited(MouseEvent e)
    {
        controller.onButtonExited();
    }
}
