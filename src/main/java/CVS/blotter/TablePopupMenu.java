package CVS.blotter;

import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.workspace.AbstractContentPane;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * TablePopupMenu.java
 * 
 * Purpose: Creates and manages popup menu events
 */
class TablePopupMenu extends LifecycleObject
{
	/**
	 * Built on the first popup and null until then; release relies on that to skip menu cleanup.
	 */
	private JPopupMenu popupMenu;
	private ObjectList menuItems;
	private TradeTable table;
	private ObjectList listeners;
	private PopupMouseListener mouseListener;
	private PopupActionListener actionListener;
	private AbstractContentPane menuListener;

	/**
	 * Adds an event handler to notified when a preference is selected
	 * @param handler the event handler to add
	 */
	public void addListener(EventHandler handler)
	{
		listeners.add(handler);
	}
	
	/**
	 * Removes an event handler from notification
	 * @param listener the event handler to remove
	 */
	public void removeListener(EventHandler listener)
	{
		listeners.removeIdentity(listener);
	}
	
	/**
	 * Default Constructor
	 * @param source the table to intercept popup events for
	 */
	public TablePopupMenu(TradeTable source)
	{
		table = source;
		mouseListener = new PopupMouseListener(this);
		source.addMouseListener(mouseListener);
		// Starts with room for one listener; listeners are held until release.
		listeners = new ObjectList(1);
	}
	
	/**
	 * Overrides LifecycleObject.release()
	 */
	@Override
	public void release()
	{
		int i;
		
		if(this.isReleased2())
			return;
		
		listeners.release();
		// Detaching the mouse listener stops popups from being shown for this table after release.
		table.removeMouseListener(mouseListener);
		mouseListener = null;
		
		if(popupMenu != null)
		{
			// menuItems exists whenever popupMenu does, since buildMenu creates both.
			for(i=0; i<menuItems.size(); i++)
				((JMenuItem)menuItems.get(i)).removeActionListener(actionListener);
			actionListener = null;
			popupMenu.removeAll();
			menuItems.release();
			popupMenu = null;
		}
		menuListener = null;
		
		super.release();
	}

	
	/**
	 * Fires a preference update event
	 * @param whichPref the identifier of the preference to fire an update event for.
	 */
	void fireEvent(String whichPref)
	{
		PreferenceEvent r;
		int i;
		
		r = new PreferenceEvent(whichPref);
		for(i=0; i<listeners.size(); i++)
			((EventHandler)listeners.get(i)).handle(r);
	}
	
	/**
	 * Shows a popup menu for the item on the table that was popped
	 * @param x the x screen coordinate
	 * @param y the y screen coordinate
	 * @return true if the popup menu was successfully shown; false otherwise.
	 */
	boolean showPopupAt(int x, int y)
	{
		TradeBlotterModel model;
		Point p;
		int row;
		int col;
		String colName;
		
		// Find row and column
		p = new Point(x, y);
		// A point outside the rows gives -1, and no menu is shown.
		row = table.rowAtPoint(p);
		if(row < 0) return(false);
		col = table.columnAtPoint(p);
		if(col < 0) return(false);
		
		// Check column. It must have a model identifying the column
		colName = null;
		// A null identifier makes toString throw; that is caught and treated as a column without
		// an identifier.
		try
			{colName = table.getColumnModel().getColumn(col).getIdentifier().toString();}
		catch(Throwable T)
			{}
		if(colName == null)
			return(false);
		
		// Check row. 
		model = null;
		// The model must be a TradeBlotterModel; any other model fails the cast and no menu is
		// shown.
		try
			{model = (TradeBlotterModel)table.getModel();}
		catch(Throwable T)
			{}
		if(model == null)
			return(false);
		// Rows without a trade get no menu.
		if(model.getTrade(row) == null)
			return(false);
		
		// Build menu
		buildMenu();
		
		// Show
		popupMenu.show(table, x, y);
		
		return(true);
	}
	
	/**
	 * Build the menu if necessary
	 */
	private void buildMenu()
	{
		// The menu is built once, so the provisioning check and contributions reflect the state at
		// the first popup.
		if(popupMenu != null)
			return;
		
		// Create menu items for the provisioned features.
		menuItems = new ObjectList(2);
		// The copy item exists only while this feature is provisioned; without it the menu starts
		// empty.
		if(Provisioning.getInstance().hasFeature(4611686018427387905L))
			 menuItems.add(createMenuItem("Copy to clipboard", Messages.getMessage("General", "Copy to clipboard"), IconLoader.loadIcon("Copy to clipboard"), FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)));

		// Build menu and listener
		popupMenu = new JPopupMenu();
		for(int i=0; i<menuItems.size(); i++)
			popupMenu.add((JMenuItem)menuItems.get(i));
		// One action listener serves all items; they are told apart by the action command set in
		// createMenuItem.
		actionListener = new PopupActionListener(this);
		for(int i=0; i<menuItems.size(); i++)
			((JMenuItem)menuItems.get(i)).addActionListener(actionListener);

		// Allow listener to contribute
		if(menuListener != null)
			menuListener.contributePopupMenu(popupMenu);
	}

	/**
	 * Creates a menu item
	 * @param signal the menu signal
	 * @param text the menu text / description
	 * @param icon optional icon
	 * @param overrideFont optional font
	 * @return menuitem
	 */
	private JMenuItem createMenuItem(String signal, String text, ImageIcon icon, Font overrideFont)
	{
		JMenuItem menuItem;
		
		menuItem = new JMenuItem(text, icon);	
		menuItem.setActionCommand(signal);
		menuItem.setFont(overrideFont);
		return(menuItem);
	}
	
	/**
	 * Updates the fonts on the popup menu
	 */
	public void updateFonts()
	{
		Font newFont;
		Component c;
		int i;
		
		newFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// Without a default font the menu keeps its current fonts.
		if(newFont == null) return;
		
		if(popupMenu != null)
		{
			for(i=0; i<popupMenu.getComponentCount(); i++)
			{
				c = popupMenu.getComponent(i);
				// Only menus and items take the font; separators and other components are skipped.
				if(c instanceof JMenu || c instanceof JMenuItem)
					applyFont(newFont, c);
			}
		}
	}
	
	/**
	 * Recursively applies a new font
	 * @param f font
	 * @param target component
	 */
	void applyFont(Font f, Component target)
	{
		JMenu m;
		int i;
		
		// Submenus are walked recursively so nested items get the same font.
		if(target instanceof JMenu)
		{
			m = (JMenu)target;
			m.setFont(f);
			for(i=0; i<m.getMenuComponentCount(); i++)
				applyFont(f,m.getMenuComponent(i));
		}
		else if(target instanceof JMenuItem)
		{
			target.setFont(f);
		}		
	}
}
