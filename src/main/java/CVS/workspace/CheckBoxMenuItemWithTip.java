/*
 * Check box menu item with the language font and a titled tooltip. A right-button release opens
 * the video help topic named by the item's name under "Main"; other mouse events take the normal
 * Swing path.
 */
package CVS.workspace;

import CVS.ProductConfig;
import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.VideoHelp;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToolTip;

class CheckBoxMenuItemWithTip extends JCheckBoxMenuItem {
	/**
	 * When false, a right-button release shows no help.
	 */
	public boolean enabled = true;
	final WorkspacesFrame frame;
	public CheckBoxMenuItemWithTip(WorkspacesFrame frame, String text) {
		super(text);
		this.frame=frame;
		this.setFont(FontFactory.getLanguageFont(ProductConfig.getLanguage(), FontStyle.STYLE_PLAIN));
		 toolTip = new TitledToolTip();
	        toolTip.setComponent(this);
	       
	}
	/**
	 * Important that we invoke super's method so the menu is hiden when the command is chosen
	 */
	@Override
	public void processMouseEvent(MouseEvent e) {
		// Right-button events never reach super, so they neither toggle the item nor close the
		// menu.
		switch (e.getButton()) {
		case MouseEvent.BUTTON3:
			if (e.getID() == MouseEvent.MOUSE_RELEASED && enabled) {
				String itemName = ((CheckBoxMenuItemWithTip) e.getSource()).getName();
				VideoHelp.showTopic("Main", itemName);
			}
			break;
		default:
			super.processMouseEvent(e);
			break;
		}
	}
	
	 /**
	  * Returned by createToolTip, so Swing uses this one instance instead of building a default
	  * tooltip.
	  */
	 public TitledToolTip toolTip;
	 
	 
	    
	    @Override
	    public JToolTip createToolTip() {
	        return toolTip;
	    }
}
