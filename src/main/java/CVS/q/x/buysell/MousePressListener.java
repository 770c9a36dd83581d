/*
 * Feeds pointer events from the table component into the controller: entering the component sets
 * its mouseDown flag and leaving it clears that flag and schedules a hide check.
 */
package CVS.q.x.buysell;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class MousePressListener extends MouseListenerAdapter
{
    final PriceSelectorController owner;
    
    MousePressListener(PriceSelectorController owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public void handleEntered(MouseEvent e)
    {this.owner.onMousePress();}
    
    @Override
    public void handleExited(MouseEvent e)
    {this.owner.onMouseRelease();}
}
