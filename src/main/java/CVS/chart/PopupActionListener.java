package CVS.chart;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JMenuItem;

/**
 * Listener for when a menu item is selected
 */
class PopupActionListener extends ActionListenerAdapter
{
    final IndicatorPanel owner;
    
    PopupActionListener(IndicatorPanel owner)
    {
    	this.owner = Objects.requireNonNull(owner);
    }
    
    @Override
    public void handleAction(final ActionEvent evt)
    {    
        // Only the menu items built in buildPopupMenu carry this listener, so the cast holds.
        // Dispatch is by their action command strings.
        JMenuItem item = (JMenuItem)evt.getSource();
        
        // Show properties for indicator
        if( item.getActionCommand().equals("Indicator Properties") )
        {
        	owner.openProperties();
        }
        // Remove indicator from list
        else if( item.getActionCommand().equals("Remove Indicator") )
        {
            owner.indicatorList.removeIndicator(owner.indicator);
            // The indicator is notified only after it has left the list. Both calls read
            // owner.indicator, which must still be set.
            owner.indicator.onIndicatorRemoved(owner.indicator);
        }
        // Remove all indicator except for 'this'.
        else if( item.getActionCommand().equals("Remove Other Indicators") )
        {
            owner.indicatorList.removeOtherIndicators(owner.indicator);
        }
        // Add an indicator
        else if( item.getActionCommand().equals("Add Indicator") )
        {
            owner.indicatorList.reloadIndicators();
        }
        // Remove all the indicators in the list
        else if( item.getActionCommand().equals("Remove All Indicators") )
        {
            owner.indicatorList.clearIndicators();
        }
        
        item = null;
    }
}
