/*
 * Toggle listener that opens and closes the condition editor's help popup, keeping the Popup in
 * the panel's tooltipPopup field between calls.
 */
package CVS.orderchart;

import java.awt.Point;

import javax.swing.JToolTip;
import javax.swing.PopupFactory;

import CVS.ComponentsV2.buttons.ToggleButton;
import CVS.ComponentsV2.listener.ToggleListener;

class TooltipToggleListener implements ToggleListener
{
    final ToggleButton tt;
    final JToolTip tip;
    final ConditionEditorPanel panel;

    TooltipToggleListener(ConditionEditorPanel panel, ToggleButton tt, JToolTip t)
    {
	this.tt = tt;
	tip = t;
	this.panel = panel;
    }

    // Shows the help tooltip above the button while it is toggled on.
    @Override
    public void onToggle(String name, boolean status)
    {
	if(name.equalsIgnoreCase("tooltip_togle"))
	{
	    if(status)
	    {
		Point p = tt.getLocationOnScreen();
		// The offsets x+40 and y+15 are the right and bottom edges of the 40 by 15 button, and the
		// further -300 puts the popup's top 285 pixels above the button's top.
		panel.tooltipPopup = PopupFactory.getSharedInstance().getPopup(null,
			tip,
			(int)p.getX() + 40,
			(int)p.getY() + 15 - 300);
		panel.tooltipPopup.show();
	    }
	    else
	    {
		if(panel.tooltipPopup != null)
		{
		    panel.tooltipPopup.hide();
		    panel.tooltipPopup = null;
		}
	    }
	}
    }
}
