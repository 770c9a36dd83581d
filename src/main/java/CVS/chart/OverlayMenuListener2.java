/*
 * Routes overlay menu clicks to the owning menu's chart handler by exact match on the item's
 * action command; the sync-edit and single-removal commands pass the overlay name.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JMenuItem;

class OverlayMenuListener2 extends ActionListenerAdapter
{
	final OverlayMenu owner;
	
	OverlayMenuListener2(final OverlayMenu owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handleAction(ActionEvent ev) 
    {
        // The event source must be a JMenuItem or the cast throws; commands that match no branch
        // are ignored.
        JMenuItem temp = (JMenuItem)ev.getSource();

        if (temp.getActionCommand().equals("Edit Overlay Synchronization"))
        {
            owner.chartHandler.editOverlaySync(owner.name);
        }
        else if (temp.getActionCommand().equals("Remove Main Overlay"))
        {
            owner.chartHandler.removeMainOverlay();
        }
        else if (temp.getActionCommand().equals("Remove All Overlay Charts"))
        {
            owner.chartHandler.removeAllOverlays();
        }
        else if (temp.getActionCommand().equals("Remove This Overlay Chart"))
        {
        	owner.chartHandler.removeOverlayByName(owner.name);
        }
    }

}
