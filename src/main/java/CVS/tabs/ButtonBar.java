package CVS.tabs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class is a custom swing component which contains on and off standard
 * type buttons.  You can specify the area that the buttons should be placed
 * in at the time they are added.
 */
public class ButtonBar extends JComponent
{
	/** Vector of components for the primary items in the bar. */
	private Vector primaryItems;

	/** Vector of components for the secondary items in the bar. */
	private Vector secondaryItems;

	/** Vector of child button bars whose components are appended to this bar. */
	private Vector childBars;

	/** Table of buttons by key. */
	private Hashtable buttonsByKey;

	/** Size to make the buttons. */
	private Dimension buttonSize;

	/** Panel that actually renders the buttons. */
	private JPanel itemPanel;

	/**
	 * Public constructor.
	 */
	public ButtonBar()
	{
		// Init.
		primaryItems = new Vector(5);
		// Items added with area 1 go here, and they are laid out after the primary items.
		secondaryItems = new Vector(1);
		// While no child bar is present, collectComponents puts glue between the primary and
		// secondary items, which pushes the secondary items to the right end.
		childBars = new Vector(0);
		// Every button added through addButton is pinned to this 20 by 20 size.
		buttonSize = new Dimension(20, 20);
		buttonsByKey = new Hashtable(5);

		// UI.
		itemPanel = new JPanel();
		setOpaque(true);

		// Build the content.
		build();
	}

	/**
	 * Builds the entire button bar: the item panel in the center
	 * and a spacer below it.
	 */
	private void build()
	{
		// Locals.
		Spacer spacer;

		// Lay out the items.
		layoutItems(itemPanel);

		// Spacer.
		spacer = new Spacer(0);

		// Set layout.
		setLayout(new BorderLayout());

		// Install items and state spacer.
		add(itemPanel, BorderLayout.CENTER);
		add(spacer, BorderLayout.SOUTH);

		// Set component size.
		int y = 24;
		// The height is fixed at 24 pixels, while the width may range from 0 to Integer.MAX_VALUE,
		// with 100 preferred.
		setMinimumSize(new Dimension(0, y));
		setMaximumSize(new Dimension(java.lang.Integer.MAX_VALUE, y));
		setPreferredSize(new Dimension(100, y));
	}

	/**
	 * Builds the layout on the proceeding panel by laying out the items in
	 * such a way as they appear in the vector.
	 */
	private void layoutItems(JPanel panel)
	{
		int i;
		Vector finalItems;
		Component c;

		// Remove old.
		panel.removeAll();

		// Layout.
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));


		// The panel is rebuilt from scratch each time, in collected order: primary items, then
		// glue or nothing, then secondary items, then each child bar.
		finalItems = collectComponents();
		for (i = 0; i < finalItems.size(); i++)
		{
			c = (Component)finalItems.elementAt(i);
			panel.add(c);
		}

		// Refresh.
		panel.updateUI();
	}

	/**
	 * Adds an icon button with the given key into the given area of this bar.
	 * @param  autoArea   1 for the secondary area, anything else for the primary area
	 */
	public void addButton(byte autoArea, ImageIcon icon, String key, KeyedActionListener listener)
	{
		IconButton b = new IconButton(icon, key);
		b.setFixedSize(buttonSize);
		b.addCommandListener(listener);
		b.setToolTipText(key);
		// A repeated key replaces the table entry, but the earlier button stays in the bar and can
		// no longer be enabled or disabled by key.
		addItem(autoArea, b);
		buttonsByKey.put(key, b);
		layoutItems(itemPanel);
	}

	/** Attaches a component item into this button bar. */
	public void addItem(byte autoArea, Component c)
	{
		// Any value other than 1 goes to the primary area. addItem does not lay out again, so the
		// item appears only after the next layoutItems call.
		if (autoArea == 1)
			secondaryItems.addElement(c);
		else
			primaryItems.addElement(c);
	}

	/**
	 * Collects all the components into one vector for layout in the UI.
	 */
	private Vector collectComponents()
	{
		Vector finalItems;
		int i;

		// Collect all components into one node.
		finalItems = new Vector();

		// Focus area.
		for (i = 0; i < primaryItems.size(); i++)
			finalItems.addElement((Component)primaryItems.elementAt(i));

		// Spread them out if there are no children.
		if (childBars.size() == 0)
			finalItems.addElement(Box.createHorizontalGlue());

		// Auto group.
		for (i = 0; i < secondaryItems.size(); i++)
			finalItems.addElement((Component)secondaryItems.elementAt(i));

		// Components.
		for (i = 0; i < childBars.size(); i++)
		{
			// Each child bar is preceded by a 10-pixel strut and a Spacer(2). Its items are
			// collected recursively, and it adds its own glue only if it has no children.
			finalItems.addElement(Box.createHorizontalStrut(10));
			finalItems.addElement(new Spacer(2));
			finalItems.addAll(((ButtonBar)childBars.elementAt(i)).collectComponents());
		}

		// Return.
		return finalItems;
	}

	/**
	 * Allows you to enable a button in the on and off component on this
	 * component.
	 */
	public void enableButton(String key)
	{
		JButton b;
		// An unknown key does nothing, but a null key makes Hashtable throw.
		b = (JButton)buttonsByKey.get(key);
		if (b != null)
			b.setEnabled(true);
	}

	/**
	 * Allows you to disable a button in the on and off component on this
	 * component.
	 */
	public void disableButton(String key)
	{
		JButton b;
		b = (JButton)buttonsByKey.get(key);
		if (b != null)
			b.setEnabled(false);
	}
}
