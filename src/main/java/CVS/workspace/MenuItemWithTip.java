/*
 * Menu item with the language font and a titled tooltip. A right-button release shows the help
 * topic for the item's name under menuName, which defaults to "Main". Key bindings go to
 * KeyOverrideRegistry first and reach normal Swing binding only when no override consumed the key
 * stroke.
 */
package CVS.workspace;

import CVS.ProductConfig;
import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.VideoHelp;
import CVS.util.ErrorReporter;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;

class MenuItemWithTip extends JMenuItem {

	public boolean enabled = true;
	final WorkspacesFrame frame;
	public MenuItemWithTip(WorkspacesFrame frame, String text) {
		super(text);
		this.frame=frame;
		this.setFont(FontFactory.getLanguageFont(ProductConfig.getLanguage(), FontStyle.STYLE_PLAIN));
	     toolTip = new TitledToolTip();
	     toolTip.setComponent(this);
	   
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		switch (e.getButton()) {
		// Right-button events skip super, so they do not activate the item.
		case MouseEvent.BUTTON3:
			if (e.getID() == MouseEvent.MOUSE_RELEASED && enabled) {
				String itemName = ((MenuItemWithTip) e.getSource()).getName();
				VideoHelp.showTopic(menuName, itemName);
			}
			break;
		default:
			super.processMouseEvent(e);
			break;
		}
	}
	
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		boolean consumed = false;
		  
		try{
			// If either call throws, the error is reported and consumed stays false, so the key
			// stroke counts as unhandled.
			consumed=KeyOverrideRegistry.getInstance().processOverride(ks, this);
			if(!consumed){
				consumed = super.processKeyBinding(ks, e, condition, pressed);
			}
		}catch(Throwable t){
			ErrorReporter.report(t, this.getClass(), "GUI - process menu item key binding");
		}
		
		
		  
		  return consumed;
	  } 
	
	/**
	 * Help topic group used on right-click; changed through setMenuName.
	 */
	private String menuName="Main";	
	 public TitledToolTip toolTip;
	
	public void setMenuName(String menuName) {
		this.menuName=menuName;
	}
	    
	    @Override
	    public JToolTip createToolTip() {
	        return toolTip;
	    }

}
