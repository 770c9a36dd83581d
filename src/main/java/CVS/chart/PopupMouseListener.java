package CVS.chart;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * PopupMouseListener listens for mouse clicks on the
 * indicator panel.  Based on what's clicked, the
 * correct action occurs.
 */
class PopupMouseListener extends MouseListenerAdapter
{
    final IndicatorPanel owner;
    
    PopupMouseListener(IndicatorPanel owner)
    {
    	this.owner = Objects.requireNonNull(owner);
    }
    
    @Override
    public void handleClicked(MouseEvent evt)
    {
        // double click, show properties
        if(evt.getClickCount() == 2)
        {
            owner.openProperties();
        }
        // right click, show popup
        else if(evt.getClickCount() == 1 && SwingUtilities.isRightMouseButton(evt))
        {
            owner.showPopup(evt.getX(), evt.getY());
        }
    }
}
