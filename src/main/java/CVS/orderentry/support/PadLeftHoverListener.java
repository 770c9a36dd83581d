/*
 * Mouse listener on the editor's field: entering calls onLeftPressed and leaving calls
 * onLeftReleased, so hovering over the field of an enabled editor opens the pad.
 */
package CVS.orderentry.support;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class PadLeftHoverListener extends MouseListenerAdapter
{
    final PadController controller;
    
    
    PadLeftHoverListener(PadController controller)
    {
        super();
        Objects.requireNonNull(controller);
        this.controller=controller;
    }
    
    
    public void handleEntered(MouseEvent e)
    {
        controller.onLeftPressed();
    }
    
    
    public void handleExited(MouseEvent e)
    {
        controller.onLeftReleased();
    }
}
