/*
 * Mouse listener on the pad itself: entry and exit set and clear the controller's pad-hover flag
 * and queue a show or hide, so the pad stays open while the pointer is over it.
 */
package CVS.orderentry.support;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class PadHoverListener extends MouseListenerAdapter
{
    final PadController controller;
    
    
    PadHoverListener(PadController controller)
    {
        super();
        Objects.requireNonNull(controller);
        this.controller=controller;
    }
    
    
    public void handleEntered(MouseEvent e)
    {
        controller.onPadEntered();
    }
    
    
    public void handleExited(MouseEvent e)
    {
        controller.onPadExited();
    }
}
