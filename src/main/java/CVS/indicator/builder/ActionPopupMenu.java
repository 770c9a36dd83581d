package CVS.indicator.builder;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Wraps the code for instantiating a popup-menu.
 */
class ActionPopupMenu extends CVS.LifecycleObject {
	
	/**
	 * The popup shows every item and separator. Only the JMenuItems from addItem are also tracked
	 * in items, so clearItems leaves separators in place.
	 */
	private JPopupMenu popupMenu;
 	private Vector items;

 	private Vector listeners;
	private ItemActionListener actionListener;

/********************************************************************/
	
	/**
	 * Constructs an instance of ActionPopupMenu.
	 */
	public ActionPopupMenu() {
		popupMenu = new JPopupMenu();
		items = new Vector();
		// One listener is shared by all items. Each item's action command tells them apart, and
		// clearItems detaches this same instance item by item.
		actionListener = new ItemActionListener(this);
		listeners = new Vector();
	}
	
/********************************************************************/

	@Override
	public void release() {
		// Repeated calls stop here once isReleased2 is true, so items and listeners are cleared
		// only once.
		if (isReleased2())
			return;
			
		clearItems();
		listeners.removeAllElements();

		super.release();
	}
	
	/**
	 * Getter for the {@code JPopupMenu} of this class.
	 * 
	 * @return the {@code JPopupMenu} of this class
	 */
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}
	
	/**
	 * Adds a new menu item to this class` popupmenu.
	 * 
	 * @param name the name (command) of the menu item
	 * @param icon the {@code Icon} of the menu item
	 */
	public void addItem(String name, Icon icon) {
		addItem(name, name, icon);
	}
	
	/**
	 * Adds a new menu item to this class` popupmenu.
	 * 
	 * @param name the name (command) of the menu item
	 * @param text the text of the item to be shown
	 * @param icon the {@code Icon} of the menu item
	 */
	public void addItem(String name, String text, Icon icon) {
		JMenuItem item = new JMenuItem(text);
		item.setIcon(icon);
		// Items are found by their command, not their visible text. The two-argument addItem uses
		// one string for both.
		item.setActionCommand(name);
		item.addActionListener(actionListener);
		popupMenu.add(item);
		items.addElement(item);
	}
	
	/**
	 * Clears all menu items previously added to this popup menu.
	 */
	public void clearItems() {
		// Each item drops the shared listener before it leaves the popup, so a cleared item no
		// longer forwards actions.
		for (int i=0; i<items.size(); i++) {
			JMenuItem item = (JMenuItem)items.elementAt(i);
			item.removeActionListener(actionListener);
			popupMenu.remove(item);
		}
		items.removeAllElements();
	}
	
	/**
	 * Adds a menu separator to this popup menu.
	 */
	public void addSeparator() {
		popupMenu.addSeparator();
	}
	
	/**
	 * Set a specific menu item enabled or disabled.
	 * 
	 * @param name the name (command) of the menu item that should be modified
	 * @param state {@code true} if the item becomes enabled, {@code false} 
	 * 				otherwise
	 */
	public void setItemEnabled(String name, boolean state) {
		for (int i=0; i<items.size(); i++) {
			JMenuItem item = (JMenuItem)items.elementAt(i);
			// Only the first item with a matching command changes; later duplicates keep their
			// state. A null name throws here once at least one item exists.
			if (name.equals(item.getActionCommand())) {
				item.setEnabled(state);
				break;
			}
		}
	}
	
	/**
	 * Adds the indicated listener to the elements of this popup menu.
	 * 
	 * @param listener the {@code StringActionListener} to be added
	 */
	public void addListener(StringActionListener listener) {
		listeners.addElement(listener);
	}
	
	/**
	 * Notifies the listeners of a new event at this popup menu.
	 * 
	 * @param action the command of the action
	 */
	void fireAction(String action) {
		for (int i=0; i<listeners.size(); i++) {
			StringActionListener listener = (StringActionListener)listeners.elementAt(i);
			// A listener that throws is reported and the loop goes on, so later listeners still
			// receive the action.
			try {
				listener.actionPerformed(action);
			} catch (Exception ex) {
				ErrorReporter.report(ex, this.getClass(), "Modules/Charts/IndicatorBuilder/Popup -" + 
																												" actionPerformed" + action);
			}
		}
	}
	
	/**
	 * Sets the state of all elements of this popup menu.
	 * 
	 * @param state {@code true} if enabled, {@code false} otherwise
	 */
	public void setAllEnabled(boolean state) {
		for (JMenuItem item: (Vector<JMenuItem>)items) {
			item.setEnabled(state);
		}
	}
	
	public void setItemFont(Font font) {
		
		// A null font leaves every item unchanged.
		if(font == null) {
			return;
		}
		
		if(items != null) {
			for(JMenuItem item : (Vector<JMenuItem>)items) {
				if(item == null) {
					continue;
				}
				
				item.setFont(font);
			}
		}
	}
	
/********************************************************************/
	
}
