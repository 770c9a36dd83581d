package CVS.ComponentsV2;

import CVS.ComponentsV2.actions.ActionLookup;
import CVS.ComponentsV2.actions.ActionSource;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.toolbar.DropdownToolButton;
import CVS.ComponentsV2.toolbar.GradientButton;
import CVS.ComponentsV2.toolbar.ToggleToolButton;
import CVS.ComponentsV2.toolbar.ToolBar;
import CVS.ComponentsV2.toolbar.ToolBarButton;
import CVS.ComponentsV2.toolbar.ToolbarCustomizer;
import CVS.ComponentsV2.toolbar.ToolbarSeparator;
import CVS.IconLoader;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;
import CVS.workspace.WorkspaceKey;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Container that holds logical groups of tools (buttons, toggles, workspace
 * selector combo)
 */
public class ToolsBar extends ComponentPanel
{
	/**
	 * Set once by dispose(); canClose() reports it and a second dispose() returns early.
	 */
	private boolean disposed;
	private String name;
	private String displayName;
	private boolean compressed;
	private ObjectList groups;
	private Hashtable groupsByName;
	private ToolbarSeparator dragHandle;
	private ObjectList updateListeners;
	/**
	 * Holds the most recent popup button created by rebuild(); null until some group overflows.
	 */
	GradientButton popupButton;
	private int anchorX;
	private int indent;
	private boolean popupEnabled;
	public boolean wideLabels;
	private ActionLookup registry;
	private ObjectList requireUpdateListeners;
	boolean customizable;
	private OwnerCallback rebuildListener;
	private ToolsBarCustomizeListener customizeListener;
	private ToolsBarMenuAction customizeAction;
	private ToolsBarPopupListener popupListener;


	/**
	 * <code>ToolsBar</code> constructor. No display name specified => use internal.
	 * 
	 * @param name
	 *            internal name
	 * @param registry the source of configuration (additional actions, groups of actions, as well as callbacks)
	 */
	public ToolsBar(String name, ActionLookup registry)
	{
		this(name, null, registry);
	}
	
	/**
	 * <code>ToolsBar</code> constructor
	 * @param name family-unique (key, internal) name
	 * @param displayName user-visible name
	 * @param registry the hub for various callbacks
	 */
	public ToolsBar(String name, String displayName, ActionLookup registry)
	{
		// Runs before rebuild() below, which reads name, groups and compressed.
		this.name = name;
		this.displayName = displayName;
		this.registry = registry;
		this.disposed = false;
		this.compressed = false;
		this.customizable = true;

		this.updateListeners = new ObjectList(1);
		this.requireUpdateListeners = new ObjectList(1);

		this.popupListener = new ToolsBarPopupListener(this);
		this.dragHandle = new ToolbarSeparator();
		this.rebuildListener = new OwnerCallback(this);
		this.dragHandle.addListener(this.rebuildListener);
		this.customizeListener = new ToolsBarCustomizeListener(this);
		this.customizeAction = new ToolsBarMenuAction(this);

		// Index 0 is always the "default" group, created here; setAnchorX() and showPopupMenu()
		// address it by position.
		this.groups = new ObjectList(1);
		this.groupsByName = new Hashtable(1);

		ToolBar group;

		// The first group gets false; addGroup() passes true for every later one.
		group = new ToolBar(false); /* false for the first group */
		this.groups.add(group);
		this.groupsByName.put("default", group);

		this.anchorX = -1;
		this.indent = 0;
		this.popupEnabled = true;

		setOpaque(false);

		// Built directly instead of through scheduleRebuild(), so the bar has its children as soon
		// as construction returns.
		rebuild();
	}

	/**
	 * @return whether the resources of this object have already been released
	 */
	@Override
	public boolean canClose()
	{
		return this.disposed;
	}

	/**
	 * Releases the resources held by this object
	 */
	@Override
	public void dispose()
	{
		// Makes dispose() idempotent: only the first call releases anything.
		if (canClose())
			return;

		this.disposed = true;

		for (int i = 0; i < this.groups.size(); i++)
		{
			ToolBar group;
			group = (ToolBar) this.groups.get(i);
			group.dispose();
		}

		this.groups.release();

		this.groupsByName.clear();

		// Detached before the handle is disposed so it cannot call back into this disposed bar.
		this.dragHandle.removeListener(this.rebuildListener);
		this.dragHandle.dispose();

		this.requireUpdateListeners.release();

		this.updateListeners.release();

		// getRegistry() must not be called after this, since it dereferences registry.
		this.registry = null;
	}

	/**
	 * family-unique key that specifies/identifies the tools bar within ITS
	 * registry
	 * 
	 * @return family-unique key that specifies the tools bar within ITs registry
	 */
	public String getKey()
	{
		return this.name;
	}

	/**
	 * human-readable tools bar name. NOT unique across the family
	 * 
	 * @return human-readable tools bar name.
	 */
	@Override
	public String getName()
	{
		// Falls back to the key when no display name was given.
		return this.displayName != null ? displayName : this.name;

	}

	/**
	 * Adds a logical group of tools to this toolbar
	 * 
	 * @param groupName
	 *            ID of the group
	 */
	public void addGroup(String groupName)
	{
		// A null or already registered name is ignored, so a group keeps its tools on repeated
		// adds.
		if (groupName == null)
			return;

		if (this.groupsByName.get(groupName) != null)
			return;

		ToolBar group;

		// The size is read before the add below, so only an empty list yields false.
		group = new ToolBar(this.groups.size() > 0); /* true unless this is the first group */
		this.groupsByName.put(groupName, group);
		this.groups.add(group);

		scheduleRebuild();
	}

	/**
	 * Removes a logical group previously added by a call to addGroup()
	 * 
	 * @param groupName
	 *            ID of the group
	 */
	public void removeGroup(String groupName)
	{
		// An unknown or null name makes group null, and the resulting exception is swallowed.
		try
		{
			ToolBar group;
			group = (ToolBar) this.groupsByName.remove(groupName);
			group.dispose();
			this.groups.removeIdentity(group);
			scheduleRebuild();
		}
		catch (Throwable thr)
		{
			// * allows duplicate invocations without side effects (silently
			// ignore)
		}
	}

	/**
	 * Gets all currently registered group names
	 * 
	 * @return an <code>Enumeration</code> of <code>String</code> instances
	 */
	public Enumeration getGroupNames()
	{
		return this.groupsByName.keys();
	}

	/**
	 * Adds a tool to the specified logical group
	 * 
	 * @param groupName
	 *            ID of the group
	 * @param toolName
	 *            name of tool (UNIQUE)
	 * @param component
	 *            an instance of the GUI tool
	 */
	public void addTool(String groupName, String toolName, Component component)
	{
		addTool(groupName, toolName, component, false);
	}

	/**
	 * The same as addTool.
	 */
	public void addTool3(String groupName, String toolName, Component component)
	{
		addTool(groupName, toolName, component, false);
	}

	public void addTool2(String groupName, String toolName, Component component, boolean isEnabled)
	{
		addTool(groupName, toolName, component, isEnabled);
	}

	/**
	 * Adds a new tool to the specified group
	 * 
	 * @param groupName
	 *            ID of the group
	 * @param toolName
	 *            name of the tool (UNIQUE)
	 * @param component
	 *            an instance of the GUI tool
	 * @param isEnabled
	 *            display this tool in enabled state?
	 */
	public void addTool(String groupName, String toolName, Component component, boolean isEnabled)
	{
		// An unknown group name fails here and is reported through ErrorReporter instead of
		// thrown.
		try
		{
			ToolBar group;
			group = (ToolBar) this.groupsByName.get(groupName);
			group.addComponent(toolName, component, isEnabled);
		}
		catch (Throwable thr)
		{
			CVS.util.ErrorReporter.report(thr, getClass(), "CVSToolsBar - addTool() - " + toolName);
		}
	}

	/**
	 * Enables a tool for a given group
	 * 
	 * @param groupName
	 *            ID of the group
	 * @param toolName
	 *            name of the tool
	 */
	public void addGroupTool(String groupName, String toolName)
	{
		// Unknown group or tool names are silently ignored, here and in removeGroupTool().
		try
		{
			ToolBar group;
			group = (ToolBar) this.groupsByName.get(groupName);
			group.enableComponent(toolName);
		}
		catch (Throwable thr)
		{
		}
	}

	/**
	 * Disables a tool in the specified group
	 * 
	 * @param groupName
	 *            ID of the group
	 * @param toolName
	 *            name of the tool
	 */
	public void removeGroupTool(String groupName, String toolName)
	{
		try
		{
			ToolBar group;
			group = (ToolBar) this.groupsByName.get(groupName);
			group.disableComponent(toolName);
		}
		catch (Throwable thr)
		{
		}
	}

	/**
	 * Tells whether the specified tool is enabled in its group
	 * 
	 * @param groupName
	 *            group which contains the tool
	 * @param toolName
	 *            name of the tool
	 * @return whether the tool is enabled, true on error
	 */
	public boolean isToolCompressed(String groupName, String toolName)
	{
		try
		{
			ToolBar group;
			group = (ToolBar) this.groupsByName.get(groupName);
			return group.isComponentEnabled(toolName);
		}
		catch (Throwable thr)
		{
			return true;
		}
	}

	/**
	 * Enumerates tool names contained in a given group
	 * 
	 * @param groupName
	 *            ID of the group
	 * @return an enumeration of <code>String</code>, null on error
	 */
	public Enumeration getGroupTools(String groupName)
	{
		try
		{
			ToolBar group;
			group = (ToolBar) this.groupsByName.get(groupName);
			return group.componentKeys();
		}
		catch (Throwable thr)
		{
			return null;
		}
	}

	/**
	 * The same as getGroupTool.
	 */
	public Component getButton(String groupName, String toolName)
	{
		return getGroupTool(groupName, toolName);
	}

	/**
	 * Returns specified tool from the specified group
	 * 
	 * @param groupName
	 *            logical group name
	 * @param toolName
	 *            tool name
	 * @return corresponding visual component
	 */
	public Component getGroupTool(String groupName, String toolName)
	{
		try
		{
			ToolBar group;
			group = (ToolBar) this.groupsByName.get(groupName);
			return group.getComponent(toolName);
		}
		catch (Throwable thr)
		{
			return null;
		}
	}


	private ToolsBarState state = ToolsBarState.IDLE;

	ToolsBarState getState()
	{
		return this.state;
	}

	void setState(ToolsBarState state)
	{
		this.state = state;
	}

	public void scheduleRebuild()
	{
		// Repeated requests while SHOULD_REBUILD is set queue nothing more, so bursts of changes
		// cost one queued task.
		if (getState() == ToolsBarState.SHOULD_REBUILD)
			return;

		setState(ToolsBarState.SHOULD_REBUILD);
		SwingUtils.invokeLater(new ToolsBarRebuildTask(this));
	}

	/**
	 * Re-creates internal Swing components based on contents of group arrays
	 */
	public synchronized void rebuild()
	{
		ToolBar group;

		// Every call starts from scratch: drag handle, 1 px strut, then each group in list order.
		removeAll();

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(this.dragHandle);
		add(Box.createHorizontalStrut(1));

		// When compressed, only the drag handle and strut remain visible.
		if (!this.compressed)
		{
			for (int i = 0; i < this.groups.size(); i++)
			{
				group = (ToolBar) this.groups.get(i);

				if (group == null)
					continue;

				add(group);

				// The bar keyed "Main" gets an extra 1 px gap after every group.
				if (this.name.equals("Main"))
					add(Box.createHorizontalStrut(1));

				// A new popup button is created for each overflowing group; popupButton ends up
				// pointing at the last one.
				if (group.isOverflowing())
				{
					this.popupButton = new GradientButton("pop up");
					this.popupButton.setFocusable(true);
					// 13 px wide; 40 px tall with wide labels, otherwise 20.
					this.popupButton.setDimensions(13, (this.wideLabels ? 40 : 20));
					this.popupButton.setIcon(IconLoader.loadIcon("Expand right"));
					this.popupButton.addToggleListener(this.customizeListener);
					// Takes the flag stored by setPopupEnabled(), so a disabled popup stays
					// disabled across rebuilds.
					this.popupButton.setEnabled(this.popupEnabled);
					add(this.popupButton);
				}

			} // for i
		}

		// Needed after replacing children so the layout and screen reflect the new set.
		revalidate();
		repaint();
	}

	/**
	 * Fills internal data structures from an XML node
	 * 
	 * @param node
	 *            <code>XmlNode</code> that contains the values
	 */
	public void loadFromXml(XmlNode node)
	{
		try
		{
			// A missing attribute yields Boolean.valueOf(null), which is false.
			setCompressed(Boolean.valueOf(node.getAttribute("compressed")).booleanValue());

			Vector children = node.getChildren();

			XmlNode child;
			ToolBar group;
			String groupName;

			for (int i = 0; i < children.size(); i++)
			{
				child = (XmlNode) children.elementAt(i);
				groupName = child.getAttribute("name");
				// Saved groups that are no longer registered are skipped.
				group = (ToolBar) this.groupsByName.get(groupName);

				if (group != null)
				{
					group.setCollapsed(Boolean.valueOf(child.getAttribute("compressed")).booleanValue());
				}
			}
		}
		catch (Throwable thr)
		{
		}
	}

	/**
	 * Builds the XML node that represents internal state data (which groups
	 * are compressed)
	 * 
	 * @return an <code>XmlNode</code> that contains individual group states
	 */
	public XmlNode toXml()
	{
		XmlNode node;

		node = new XmlNode("toolsbar");
		node.setAttribute("compressed", String.valueOf(this.compressed));

		String groupName;
		ToolBar group;
		Enumeration enumeration;

		// Hashtable key order is unspecified; loadFromXml() matches groups by name, so order does
		// not matter.
		enumeration = this.groupsByName.keys();

		while (enumeration.hasMoreElements())
		{
			groupName = (String) enumeration.nextElement();
			group = (ToolBar) this.groupsByName.get(groupName);
			XmlNode _node = new XmlNode("group");

			_node.setAttribute("name", groupName);
			_node.setAttribute("compressed", String.valueOf(group.isCollapsed()));

			node.addChild(_node);
		}

		return node;
	}

	/**
	 * Controls whether the tool groups will be hidden from view
	 * 
	 * @param c1
	 *            true => tools will be hidden from view
	 */
	public void setCompressed(boolean c1)
	{
		// Only an actual change schedules a rebuild.
		if (this.compressed != c1)
		{
			this.compressed = c1;

			scheduleRebuild();
		}
	}

	/**
	 * Registers a listener that is notified (with the name of this tools bar)
	 * after the user accepts a customization
	 * 
	 * @param listener
	 *            <code>StringActionListener</code> instance
	 */
	public void addActionListener(StringActionListener listener)
	{
		this.updateListeners.add(listener);
	}

	/**
	 * Detaches a listener from tools bar modifications event
	 * 
	 * @param listener
	 *            <code>StringActionListener</code> instance that is no
	 *            longer associated with this tools bar
	 */
	public void removeActionListener(StringActionListener listener)
	{
		this.updateListeners.removeIdentity(listener);
	}

	/**
	 * Fires a notification to all the registered
	 * <code>StringActionListener</code> instances
	 */
	private void notifyListeners()
	{
		StringActionListener listener;

		// A failing listener is reported and the remaining listeners are still notified.
		for (int i = 0; i < this.updateListeners.size(); i++)
		{
			listener = (StringActionListener) this.updateListeners.get(i);

			try
			{
				listener.actionPerformed(this.name);
			}
			catch (Exception e)
			{
				CVS.util.ErrorReporter.report(e, getClass(),
						"ComponentsV2/CVSToolsBar - actionPerformed");
			}
		}
	}

	/**
	 * Performs customization of this tools bar. Changes will be reported to
	 * listeners (if any) after the user clicks the accept button
	 */
	public void customize()
	{
		ToolbarCustomizer customizer;
		customizer = new ToolbarCustomizer(this);

		// Listeners hear nothing unless the user accepted; the customizer is disposed either way.
		customizer.buildContent(this, true);

		if (customizer.isAccepted())
			notifyListeners();

		customizer.dispose();
	}

	/**
	 * Performs customization of the specified component. Changes will be
	 * reported to listeners (if any) after the user clicks the accept button
	 */
	public void customize(Component caller)
	{
		ToolbarCustomizer customizer = new ToolbarCustomizer(this);

		customizer.buildContent(caller, true);

		if (customizer.isAccepted())
			notifyListeners();

		customizer.dispose();
	}

	/**
	 * Performs customization of this tools bar with respect to a given source
	 * widget. Changes will be reported to listeners (if any) after the user
	 * clicks the accept button
	 * 
	 * @param source
	 *            <code>ToolsBar</code> instance that should be used as an
	 *            external source for current (this) tools bar
	 */
	public void customize(ToolsBar source)
	{
		ToolbarCustomizer customizer = new ToolbarCustomizer(this, source);

		customizer.buildContent(this, true);

		if (customizer.isAccepted())
			notifyListeners();

		customizer.dispose();
	}

	/**
	 * Returns the width that toolbar should preferrably be to accomodate all the
	 * data. It may be different from the value of getWidth()!
	 * 
	 * @return preferred width for this toolbar
	 */
	public int getPreferredWidth()
	{
		int w;

		// Drag handle plus the 1 px strut rebuild() adds after it.
		w = this.dragHandle.getWidth() + 1;

		ToolBar group;

		for (int i = 0; i < this.groups.size(); i++)
		{
			group = (ToolBar) this.groups.get(i);

			if (group == null)
				continue;

			// Per group: 10 px reserve when overflowing, its preferred width, and 1 px gap. Handle
			// 6, groups 100 and 50 with the second overflowing: 7 + 101 + 61 = 169.
			if (group.isOverflowing())
				w += 10;

			w += group.getPreferredWidth();
			w += 1;
		} // for i

		return w;
	}

	/**
	 * Returns the width that toolbar has to be to fit every group at its
	 * fitting width
	 * 
	 * @return width for the toolbar based on the fitting width of each group
	 */
	public int getMinimumWidth()
	{
		int w;

		w = this.dragHandle.getWidth() + 1;

		ToolBar group;

		for (int i = 0; i < this.groups.size(); i++)
		{
			group = (ToolBar) this.groups.get(i);

			if (group == null)
				continue;

			// Same sum as getPreferredWidth(), using each group's fitting width.
			if (group.isOverflowing())
				w += 10;

			w += (group.getFittingWidth() + 1);

		} // for i

		return w;
	}

	/**
	 * Sets the horizontal coordinate of the "anchor" that limits the width of
	 * the first group
	 * 
	 * @param x
	 *            anchor X coordinate; -1 is passed on to the group without
	 *            adjustment
	 */
	public void setAnchorX(int x)
	{
		// Failures, such as an empty group list, are swallowed; anchorX is still recorded.
		try
		{
			ToolBar group;

			this.anchorX = x;

			group = (ToolBar) this.groups.get(0);
			group.maxWidth = x;

			// -1 goes to the group unchanged; any other x loses the handle width + 1, and 11 more
			// when overflowing. x = 300, handle 6, overflowing: 300 - 7 - 11 = 282.
			if (x != -1)
			{
				group.maxWidth -= this.dragHandle.getWidth() + 1;

				if (group.isOverflowing())
					group.maxWidth -= 11;
			}

			group.scheduleRebuild();
		}
		catch (Throwable thr)
		{
			
		}
	}

	/**
	 * Returns the horizontal coordinate of the "caret/anchor"
	 * 
	 * @return anchor X coordinate
	 */
	public int getAnchorX()
	{
		return this.anchorX;
	}


	/**
	 * Shows the popup menu with the overflowing tools of the first group
	 */
	public void showPopupMenu()
	{
		Object jcomp;
		Component comp;

		ScrollablePopupMenu menu;

		Font menuFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		menu = new ScrollablePopupMenu();
		menu.addPopupMenuListener(this.popupListener);
		menu.addMouseListener(new ToolsBarNoopMouseListener(this));

		JMenu subMenu;
		JMenuItem menuItem;

		// Only the first group's overflow tools are listed.
		ObjectList components = ((ToolBar) this.groups.get(0)).getOverflowComponents();
		// Section height: usable screen height minus a 20 px margin.
		int maxHeight = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).height - 20;
		// Rows are at least 22 px or the font height, raised below to the last tool's height + 2.
		int itemSize = Math.max(FallbackFont.getMetrics(menuFont).getHeight(), 22);

		comp = (Component) components.last();
		if (comp != null)
		{
			int y=comp.getPreferredSize().height + 2;
			if (y > itemSize) {
				itemSize =y;
			}
		}

		// Items per section = round(maxHeight / itemSize); 1040 / 26 gives 40.
		menu.startSection(false, Math.round((float) maxHeight / itemSize), MenuItemSize.LARGE);
		for (int i = 0; i < components.size(); i++)
		{
			comp = (Component) components.get(i);

			if (comp instanceof JComboBox)
			{
				WorkspaceKey key;
				JComboBox combo;
				combo = (JComboBox) comp;

				subMenu = new JMenu(Messages.getMessage("General", "Workspaces"));
				subMenu.setFont(menuFont);

				for (int j = 0; j < combo.getItemCount(); j++)
				{
					// Every combo item must be a WorkspaceKey, or the cast throws.
					key = (WorkspaceKey) combo.getItemAt(j);

					menuItem = new OwnerMenuItem(this, key.getTitle(), key.getKey());
					menuItem.setName(combo.getName());
					menuItem.setFont(menuFont);
					// The combo needs at least one ActionListener; its first one handles every
					// workspace item.
					menuItem.addActionListener(combo.getActionListeners()[0]);

					subMenu.add(menuItem);
				}

				menu.add(subMenu);
			}
			else if (comp instanceof ToolBarButton)
			{
				ToolBarButton jbutton = (ToolBarButton) comp;
				menuItem = new ToolsBarMenuItem(this, jbutton.getName());
				menuItem.setName(jbutton.getName());

				menuItem.setIcon(jbutton.getIcon());
				menuItem.setToolTipText(jbutton.getToolTipText());

				// Disabled tools are listed but get no click handler.
				if (jbutton.isEnabled())
				{
					menuItem.setEnabled(true);
					menuItem.addMouseListener(new ToolsBarButtonClickListener(this, jbutton));
				}
				else
				{
					menuItem.setEnabled(false);
				}

				menu.add(menuItem);
			}
			else if (comp instanceof GradientButton)
			{
				menu.add(new ToolsBarCheckBoxItem(this, (GradientButton) comp));
			}
			else if (comp instanceof ToggleToolButton)
			{
				ToggleToolButton tbutton = (ToggleToolButton) comp;
				// Only the toggle with this exact label is mirrored into the menu; other toggles
				// are left out.
				if (Objects.equals(tbutton.getLabel(), "Toggle on/off the paper trading (simulated trading)"))
				{
					String label = Messages.getMessage("OrderEntry", "Toggle on/off the paper trading (simulated trading)");
					Icon icon = IconLoader.loadIcon("Live Trading");
					JCheckBoxMenuItem jcheck = new JCheckBoxMenuItem(label, icon, tbutton.isSelected2());
					jcheck.setToolTipText(label);
					jcheck.setEnabled(tbutton.isEnabled());
					jcheck.addMouseListener(new ToolsBarButtonClickListener(this, tbutton));
					jcheck.setSelected(tbutton.isSelected2());
					jcheck.setFont((FontFactory.getLanguageFont(ProductConfig.getLanguage(),
							FontStyle.STYLE_PLAIN)));
					menu.add(jcheck);
				}
			}
			else if(comp instanceof DropdownToolButton)
			{
				DropdownToolButton cbutton = (DropdownToolButton) comp;

				subMenu = new JMenu(cbutton.getName());
				subMenu.setFont(menuFont);

				subMenu.setIcon(cbutton.getIcon());
				subMenu.setToolTipText(cbutton.getToolTipText());

				for (int j = 0; j < cbutton.getActionCount(); j++)
				{
					AbstractAction action;

					action = cbutton.getAction(j);
					jcomp = null;

					// Checkable actions become check box items; the rest plain items.
					if (cbutton.isCheckable(action))
					{
						menuItem = new JCheckBoxMenuItem(action);
					}
					else
					{
						menuItem = new JMenuItem(action);
					}

					menuItem.setFont(menuFont);
					subMenu.add(menuItem);
				}

				menu.add(subMenu);
			}
		}

		// The "Customize..." entry is added only when setCustomizable() has not turned it off.
		if (this.customizable && canCustomize())
		{
			menu.addSeparator();

			menuItem = new ToolsBarMenuItem(this, Messages.getMessage("MenuItems",
					"Customize")
					+ "...");
			menuItem.addActionListener(this.customizeAction);
			menu.add(menuItem);
		}
		menu.endSection();
		// Opened just below the bar's height, relative to the last popup button created.
		menu.show(this.popupButton, 0, getHeight());

	}

	public void addSelectionListener(SelectionListener listener)
	{
		requireUpdateListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener)
	{
		requireUpdateListeners.removeIdentity(listener);
	}

	/**
	 * Fires a callback to all the registered update listeners
	 */
	public void requireUpdate()
	{
		SelectionListener listener;

		// Each failure is reported and does not stop the remaining listeners.
		for (int i = 0; i < requireUpdateListeners.size(); i++)
		{
			listener = (SelectionListener) requireUpdateListeners.get(i);

			try
			{
				listener.onSelect(this);
			}
			catch (Exception e)
			{
				CVS.util.ErrorReporter.report(e, getClass(),
						"ComponentsV2/CVSToolsBar - requireUpdate");
			}
		}
	}

	public ActionSource getRegistry()
	{
		return registry.findAction(this.name);
	}

	/**
	 * Controls whether the popup menu offers the "Customize..." entry
	 * 
	 * @param allow
	 *            true -> the entry is shown
	 */
	public void setCustomizable(boolean allow)
	{
		this.customizable = allow;
	}

	/** always allows customization */
	private boolean canCustomize()
	{
		return true;
	}

	public void setIndent(int w)
	{
		this.indent = w;
	}

	public int getIndent()
	{
		return this.indent;
	}

	/**
	 * Applies to the current button and groups now, and to buttons created by later rebuilds.
	 */
	public void setPopupEnabled(boolean value)
	{
		this.popupEnabled = value;

		if (this.popupButton != null)
			this.popupButton.setEnabled(value);

		if (this.groups != null)
		{
			for (ToolBar group : (Iterable<ToolBar>) this.groups)
			{
				if (group != null)
				{
					group.setComponentsFlag(value);
				}
			}
		}
	}

	/**
	 * The same as attachMouseHandler and detachMouseHandler.
	 */
	public void addListener(MouseListenerAdapter listener)
	{
		attachMouseHandler(listener);
	}

	public void removeListener(MouseListenerAdapter listener)
	{
		detachMouseHandler(listener);
	}

	/**
	 * Attaches a mouse handler onto the drag handle of the toolbar
	 * 
	 * @param listener
	 *            handler for the mouse events; null is ignored
	 */
	public void attachMouseHandler(MouseListenerAdapter listener)
	{
		// Null listeners are ignored.
		if (listener == null || this.dragHandle == null)
			return;

		this.dragHandle.addMouseListener(listener);
		this.dragHandle.addMouseMotionListener(listener);
	}

	/**
	 * Detaches a mouse event handler attached by a call to attachMouseHandler()
	 * 
	 * @param listener
	 *            Reference to a handler that should be removed
	 */
	public void detachMouseHandler(MouseListenerAdapter listener)
	{
		if (listener == null || this.dragHandle == null)
			return;

		this.dragHandle.removeMouseListener(listener);
		this.dragHandle.removeMouseMotionListener(listener);
	}

	/**
	 * Returns the on-screen location of the drag handle of the toolbar
	 * 
	 * @return location of the drag handle, null if there is none
	 */
	public Point getDragHandleLocationOnScreen()
	{
		if (this.dragHandle == null)
			return null;
		return this.dragHandle.getLocationOnScreen();
	}

}
