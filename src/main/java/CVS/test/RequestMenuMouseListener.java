/*
 * On a right-button click, shows the AddressRequestPanel's request or response context menu,
 * chosen by which of its two text areas raised the event; x and y are relative to that area.
 */
package CVS.test;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class RequestMenuMouseListener extends MouseAdapter
{
    final AddressRequestPanel owner;
    
    RequestMenuMouseListener(AddressRequestPanel owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public void mouseClicked(MouseEvent evt)
    {
        if (evt.getButton() == MouseEvent.BUTTON3)
        {
            if (evt.getSource() == owner.requestArea)
            {
                owner.showRequestMenu(evt.getX(), evt.getY());
            }
            else if (evt.getSource() == owner.responseArea)
            {
                owner.showResponseMenu(evt.getX(), evt.getY());
            }
        }
    }
}
