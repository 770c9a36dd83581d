/*
 * Keeps the actions of one named toolbar and splits them into the items shown on the toolbar and
 * the actions still available to add. Actions live in the actions map by key; child actions are
 * grouped by parent key and also indexed by key in actionsByLabel, and getActionById checks both.
 * reloadActions and setToolbarItems rebuild toolbarItems and availableActions from the map, minus
 * excluded and plus extra actions, while a stored XML layout, when isFillGaps yields a key,
 * decides order and hidden entries, and saveState writes it back. State changes reach registered
 * ActionListener2 objects, and enabled events can be held back between deferNotifications and
 * enableNotifications.
 */
package CVS.ComponentsV2.actions;

import CVS.ProductConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.WindowPlacement;
import CVS.workspace.AlertSettings;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.xml.XmlNode;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

public abstract class ActionManager implements ActionIdResolver, ActionSource
{
	/**
	 * Linear scan returning, in input order, the actions whose parent is the given one;
	 * ToolbarAction does not override equals, so this compares identity, and actions without a
	 * parent never match. On failure the error is reported and the partial result is returned.
	 */
	private static Vector filterChildren(ToolbarAction parent, Vector actions)
	{
		Vector result = new Vector(0);
		
		try
		{
			for (int i = 0; i < actions.size(); i++)
			{
				ToolbarAction action = (ToolbarAction)actions.get(i);
				ToolbarAction actionParent = action.parent;
				if (actionParent != null && actionParent.equals(parent)) result.add(action);
			}
		}
		catch (Throwable e1)
		{
			ErrorReporter.report(e1, ActionManager.class, "Get actions of parent" + parent.key);
		}
		
		return result;
	}

	/** Returns the key under which the toolbar state is stored, or null if it is not stored. */
	public String isFillGaps()
	{
		// Returning null makes hasStoredState false, so reloadActions builds the default layout
		// from the actions map.
		return null;
	}

	/** All actions managed by this manager, mapped by their key. */
	public LinkedHashMap actions;
	protected Vector orderedActions;
	/** The child actions, mapped by the key of their parent action. */
	protected HashMap childActions;
	/** Child actions mapped by their key. */
	protected HashMap actionsByLabel;

	/**
	 * Actions dropped from the toolbar and available lists on every rebuild; filled by
	 * excludeAction, and addToToolbar refuses any action in it.
	 */
	private HashSet excludedActions;
	/**
	 * Extra actions appended after the map's actions on each rebuild; HashSet iteration order is
	 * unspecified, so their order among themselves is not fixed.
	 */
	private HashSet addedActions;
	/** All actions. */
	protected Vector allActions;
	protected Vector spareActions;
	/** Returns the list of actions in the toolbar. */
	protected Vector toolbarItems;
	/** Returns the list of actions that are not set on the toolbar. */
	protected Vector availableActions;
	/**
	 * Items that applyToolbarShown put on the toolbar, kept so the same ones can be removed on its
	 * next call.
	 */
	protected ObjectList customActions;
	/**
	 * Notified in registration order; a listener that throws is reported and the remaining
	 * listeners still run.
	 */
	protected Vector listeners = new Vector();

	/**
	 * Adds a new action listener.
	 */
	public void addListener(ActionListener2 listener)
	{
		listeners.add(listener);
	}

	/**
	 * Checks whether an action exists and is enabled.
	 * 
	 * @param id
	 *            The action ID.
	 */
	public boolean isActionEnabled(String id)
	{
		// Unknown ids give false instead of throwing.
		ToolbarAction action = (ToolbarAction)actions.get(id);
		return action == null ? false : action.isEnabled();
	}

	/**
	 * Modifies the checked state of an action and notifies the listeners.
	 * 
	 * @param id
	 *            The action ID.
	 * @param checked
	 *            The state to set the action to.
	 */
	public void setActionChecked(String id, boolean checked)
	{
		// Null or unknown ids are ignored, with no listener call.
		if (id == null) return;
		ToolbarAction action = (ToolbarAction)actions.get(id);
		if (action == null) return;
		action.setChecked(checked);

		for (int i = 0; i < listeners.size(); i++)

		{
			try
			{
				((ActionListener2)listeners.elementAt(i)).onCheckedChanged(id, checked);
			}
			catch (Exception e1)
			{
				ErrorReporter.report(e1, getClass());
			}
		}
	}

	/**
	 * Modifies the enabled state of an action and creates an event if necessary.
	 * 
	 * @param id
	 *            The action ID.
	 * @param enabled
	 *            The state to set the action to.
	 */
	public void setActionEnabled(String id, boolean enabled)
	{
		if (id == null) return;
		ToolbarAction action = (ToolbarAction)actions.get(id);
		if (action == null) return;
		action.setEnabled(enabled);
		// While notifications are deferred only the latest state per id is kept: enabling records
		// the id for enableNotifications to replay, disabling drops it, so an id enabled and then
		// disabled during the pause produces no event at all.
		synchronized (lock)
		{
			if (!notifyEnabled)
			{
				if (enabled) deferredChanges.add(id);
				else deferredChanges.remove(id);
				return;
			}

			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					((ActionListener2)listeners.elementAt(i)).onEnabledChanged(id, enabled);
				}
				catch (Exception e1)
				{
					ErrorReporter.report(e1, getClass());
				}
			}
		}
	}

	/**
	 * Deferral state shared by setActionEnabled, deferNotifications and enableNotifications; lock
	 * also guards the listener loops for enabled and icon events.
	 */
	private boolean notifyEnabled = true;
	private HashSet deferredChanges = new HashSet();
	private Object lock = new Object();

	/**
	 * Turns events back on and replays each deferred id as enabled, firing onEnabledChanged for
	 * each; the nested setActionEnabled takes the same lock again, which Java monitors allow
	 * because they are reentrant.
	 */
	public void enableNotifications()
	{
		synchronized (lock)
		{
			notifyEnabled = true;

			try
			{
				for (String id : (HashSet<String>)deferredChanges)
				{
					setActionEnabled(id, true);
				}
			}
			catch (ConcurrentModificationException e1)
			{
			}

			// With notifications on, the replayed calls leave the set alone, so it is emptied here
			// once the replay is done.
			deferredChanges.clear();
		}
	}

	/**
	 * Switches events off first, so the following setActionEnabled calls only touch
	 * deferredChanges; each enabled action is then disabled and its key recorded. Example: A and B
	 * enabled, C disabled gives A and B disabled, set {A, B}, and enableNotifications later
	 * re-enables both with two events.
	 */
	public void deferNotifications()
	{
		notifyEnabled = false;
		deferredChanges.clear();

		for (ToolbarAction action : ((Collection<ToolbarAction>)actions.values()))
		{
			if (!action.isEnabled()) continue;
			setActionEnabled(action.key, false);
			// Added after the call because setActionEnabled with false removes the id while
			// deferring.
			deferredChanges.add(action.key);
		}

	}

	/**
	 * Changes the action's icons.
	 * 
	 * @param id
	 *            The ID of the action to change.
	 * @param smallIcon
	 *            The new small icon.
	 * @param largeIcon
	 *            The new large icon.
	 */
	public void setActionIcons(String id, String smallIcon, String largeIcon)
	{
		// Unknown ids return before the null check, so null icons only throw for an existing
		// action.
		ToolbarAction action = (ToolbarAction)actions.get(id);
		if (action == null) return;

		if (smallIcon == null || largeIcon == null)
			throw new IllegalArgumentException("smallIcon and largeIcon cannot be null");

		// Skips the listener calls when both icon names already match.
		if (action.smallIcon.equals(smallIcon) && action.largeIcon.equals(largeIcon)) return;
		action.smallIcon = smallIcon;
		action.largeIcon = largeIcon;
		synchronized (lock)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					((ActionListener2)listeners.elementAt(i)).onIconsChanged(id);
				}
				catch (Exception e1)
				{
					ErrorReporter.report(e1, getClass());
				}
			}
		}
	}

	
	public Vector getActionList()
	{
		return orderedActions;
	}

	/**
	 * Returns the list of actions that are children of specified action.
	 * 
	 * @param parent
	 *            The parent action.
	 */
	public Vector getChildActions(ToolbarAction parent)
	{
		// Null for a null parent, a parent without a key, or a parent that never got a child
		// through addChild.
		String key = parent != null ? parent.key : null;
		return key != null ? (Vector)childActions.get(key) : null;
	}

	
	public Vector getVisibleChildren(ToolbarAction parent)
	{
		// Scans allActions, which reloadActions fills from the actions map, so children known only
		// through addChild are not found here.
		return filterChildren(parent, allActions);
	}
	
	@Override
	public Vector getToolbarItems()
	{
		return toolbarItems;
	}

	
	@Override
	public Vector getAvailableActions()
	{
		return availableActions;
	}

	/**
	 * Sets the list of toolbar items.
	 * 
	 * @param items
	 *            The new list of toolbar items.
	 */
	@Override
	public void setToolbarItems(Vector items)
	{
		// Rebuilds the available list from scratch, then moves each given item to the toolbar in
		// the given order; an item not in the available list is still added. Example: available
		// [A,B,C] and items [C,A] give toolbar [C,A] and available [B].
		try
		{
			copyActions(actions, availableActions);
			removeActions(availableActions, excludedActions);
			addActions(availableActions, addedActions);
			toolbarItems.removeAllElements();

			for (ToolbarAction action : ((Vector<ToolbarAction>)items))
			{
				availableActions.removeElement(action);
				toolbarItems.addElement(action);
			}
		}
		catch (Throwable e1)
		{
			ErrorReporter.report(e1, getClass(), "Actions - set frames's toolbar items");
		}
	}

	/**
	 * Clears the target first, so the vector ends up holding exactly the actions map's values in
	 * the map's insertion order.
	 */
	protected void copyActions(HashMap map, Vector vector)
	{
		vector.clear();

		for (int i = 0; i < map.size(); i++)
			vector.add((ToolbarAction)actions.values().toArray()[i]);

	}

	/** Action used for forcing all the desktop towindows extracted as dialogs to go back inside. */
	protected static final ToolbarAction showInDesktopAction = new ToolbarAction("Show in main desktop",
			Messages.getMessage("General", "Show in main desktop"),
			Messages.getMessage("General", "Show in main desktop"), "Switch", "Switch Large");
	/**
	 * Pinned and marked not visible; writeActionsTo skips these two, so they never enter a stored
	 * layout.
	 */
	static
	{
		showInDesktopAction.pinned = true;
		showInDesktopAction.visible = false;
	}
	/** Action used to close dialogs. */
	protected static final ToolbarAction closeAction = new ToolbarAction("Close", Messages.getMessage("General", "Close"),
			Messages.getMessage("General", "Close"), "Close", "Close Large");
	static
	{
		closeAction.pinned = true;
		closeAction.visible = false;
	}

	/**
	 * Every collection starts empty; clearAll returns to this state and also drops listeners and
	 * deferred ids.
	 */
	public ActionManager(String name)
	{
		this.name = name;
		actions = new LinkedHashMap(0);
		orderedActions = new Vector(0);
		childActions = new HashMap(0);
		actionsByLabel = new HashMap(0);

		excludedActions = new HashSet(0);
		addedActions = new HashSet(0);
		allActions = new Vector(0);
		spareActions = new Vector(0);
		toolbarItems = new Vector(0);
		availableActions = new Vector(0);
		customActions = new ObjectList(0);
	}

	public void clearAll()
	{
		actions.clear();
		orderedActions.clear();
		childActions.clear();
		actionsByLabel.clear();

		excludedActions.clear();
		addedActions.clear();
		allActions.clear();
		spareActions.clear();
		toolbarItems.clear();
		availableActions.clear();
		customActions.release();
		deferredChanges.clear();
		listeners.clear();
	}

	
	
	/**
	 * Top-level keys win; the child index is consulted only when the map has no such key, so a
	 * child sharing a top-level key is not reachable here.
	 */
	public ToolbarAction getActionById(String id)
	{
		ToolbarAction action = (ToolbarAction)actions.get(id);
		if (action == null) action = (ToolbarAction)actionsByLabel.get(id);
		return action;
	}

	protected String name;

	
	@Override
	public String getName()
	{
		return name;
	}

	boolean shown = false;

	public void setToolbarShown(boolean shown)
	{
		setToolbarShown(shown, null);
	}

	public void setToolbarShown(boolean shown, ObjectListView items)
	{
		// Passes no placement, so the show-in-desktop action is never added through this path.
		applyToolbarShown(shown, null, items);
	}

	/** Adds or removes the custom items and the dialog actions on the toolbar. */
	public void applyToolbarShown(boolean shown, WindowPlacement buttons, ObjectListView items)
	{
		this.shown = shown;

		// Old custom items and both built-in actions are removed first so repeated calls never
		// duplicate them; then new items, the optional show-in-desktop action and the close action
		// are appended. Example: toolbar [A,B], items [X], placement not in DIALOG mode gives
		// [A,B,X,show,close].
		if (shown)

		{
			toolbarItems.remove(showInDesktopAction);
			toolbarItems.remove(closeAction);

			if (customActions != null && customActions.size() > 0)

			{
				for (ToolbarAction action : (Iterable<ToolbarAction>)customActions)
					toolbarItems.remove(action);

				customActions.clear();
			}

			if (items != null) customActions.addAll(items);
			if (customActions != null)
				for (ToolbarAction action : (Iterable<ToolbarAction>)customActions)
					toolbarItems.add(action);

			// The show-in-desktop action needs a placement whose mode is not DIALOG.
			if (buttons != null && buttons.getMode() != AlertSettings.DIALOG)
				toolbarItems.add(showInDesktopAction);

			toolbarItems.add(closeAction);
		}
		else

		{
			// Hiding undoes the shown branch: custom items and both built-in actions leave the
			// toolbar.
			if (customActions != null && customActions.size() > 0)

			{
				for (ToolbarAction action : (Iterable<ToolbarAction>)customActions)
					toolbarItems.remove(action);

				customActions.clear();
			}

			toolbarItems.remove(showInDesktopAction);
			toolbarItems.remove(closeAction);
		}
	}

	/**
	 * Rebuilds allActions and the toolbar. Without a stored layout the toolbar gets the map's
	 * actions minus excluded plus extra ones and true is returned, leaving availableActions
	 * untouched; otherwise loadStateFromSettings decides the result.
	 */
	public boolean reloadActions()
	{
		allActions.clear();
		toolbarItems.clear();

		// Removed from the map itself, so it stays gone for later rebuilds as well.
		if (!ProductConfig.isVideoHelpEnabled()) actions.remove("Video Help");
		copyActions(actions, allActions);
		int i = 0;

		if (!hasStoredState())

		{
			copyActions(actions, toolbarItems);
			removeActions(toolbarItems, excludedActions);
			addActions(toolbarItems, addedActions);
			return true;
		}
		else return loadStateFromSettings();
	}

	/**
	 * Expects toolbarItems already cleared, as reloadActions does. Walks stored nodes in order:
	 * type "hide" marks a shown action to keep off, any other type appends it via addToToolbar;
	 * unknown ids are skipped. A null tree or any exception returns false.
	 */
	protected boolean loadStateFromSettings()
	{
		copyActions(actions, availableActions);
		removeActions(availableActions, excludedActions);
		addActions(availableActions, addedActions);

		try
		{
			XmlNode root = loadStoredState();

			if (root == null) return false;

			String id, type;

			HashSet set = new HashSet(1);

			for (XmlNode node : ((Vector<XmlNode>)root.getChildren()))

			{
				id = node.getAttribute("id");
				ToolbarAction action = getActionById(id);

				if (action == null) continue;

				type = node.getAttribute("type");

				if (type != null && type.equals("hide"))

				{
					if (action.isShown()) set.add(id);
				}
				else addToToolbar(action);
			}

			ObjectList visible = new ObjectList(1);

			for (ToolbarAction action : ((Vector<ToolbarAction>)availableActions))

				if (action.isShown() && !set.contains(action.key)) visible.add(action);

			// Reversing before inserting each at index 0 keeps the original order: [P,Q] becomes
			// [Q,P], and inserting Q then P yields [P,Q] ahead of the stored items.
			visible.reverse();

			for (ToolbarAction action : ((Iterable<ToolbarAction>)visible))

			{
				toolbarItems.insertElementAt(action, 0);
				availableActions.remove(action);
			}

			visible.release();
			return true;
		}
		catch (Throwable e1)
		{
			return false;
		}
	}

	/**
	 * Writes a hide entry for each available action that is shown by default, then a show entry
	 * per toolbar item in toolbar order; loadStateFromSettings reads them back, re-adding show
	 * entries in that order.
	 */
	protected boolean writeActionsTo(XmlNode root)
	{
		try
		{
			XmlNode e;

			//==== state of all available actions
			for (ToolbarAction action : ((Vector<ToolbarAction>)availableActions))

			{
				if (action == showInDesktopAction || action == closeAction) continue;

				if (action.isShown())

				{
					e = new XmlNode("icon");
					e.setAttribute("id", action.key);
					e.setAttribute("type", "hide");
					root.addChild(e);
				}
			}

			//==== order of all toolbar items
			for (ToolbarAction action : ((Vector<ToolbarAction>)toolbarItems))

			{
				if (action == showInDesktopAction || action == closeAction) continue;
				e = new XmlNode("icon");
				e.setAttribute("id", action.key);
				e.setAttribute("type", "show");
				root.addChild(e);
			}

			return true;
		}
		catch (Throwable e2)
		{
			return false;
		}
	}

	

	/**
	 * Stores only when the tree was built without error; failures inside storeState are not caught
	 * here.
	 */
	@Override
	public boolean saveState()
	{
		XmlNode root = new XmlNode("toolbar");
		if (!writeActionsTo(root)) return false;
		storeState(root);
		return true;
	}

	public void addToVector(Vector vector, ToolbarAction action)
	{
		if (action != null) vector.add(action);
	}

	
	@Override
	public boolean isLargeIcons()
	{
		// Delegates to the shared ToolbarSettings, so every manager reports and changes the same
		// icon size.
		return ToolbarSettings.getInstance().isLargeIcons();
	}

	public void setLargeIcons(boolean largeIcons)
	{
		ToolbarSettings.getInstance().setLargeIcons(largeIcons);
	}

	public void setCompact(boolean compact)
	{
	}

	public boolean isCustomized()
	{
		return false;
	}

	public void setDetached(boolean detached)
	{
	}

	public boolean isDetached()
	{
		return false;
	}

	@Override
	public String findIdByLabel(String label)
	{
		// Searches top-level actions in map order and returns the first match's key; actions held
		// only in actionsByLabel are not searched.
		for (ToolbarAction action : ((Collection<ToolbarAction>)actions.values()))

			if (action.label.equals(label)) return action.key;

		return null;
	}

	protected void setActionVisible(String id, boolean visible)
	{
		// Unknown ids change nothing.
		if (actions == null) return;
		if (actions.get(id) == null) return;
		((ToolbarAction)actions.get(id)).visible = visible;
	}

	/**
	 * The store that persists layouts under the isFillGaps key; subclasses can override it to
	 * store elsewhere.
	 */
	protected ActionStateStore getSettingsStore()
	{
		return CVS.ToolbarSettings.getInstance();
	}

	protected boolean hasStoredState()
	{
		// A null key means no stored state, so it never reaches the store's hasState.
		if (isFillGaps() == null) return false;
		return getSettingsStore().hasState(isFillGaps());
	}

	protected XmlNode loadStoredState()
	{
		return getSettingsStore().loadState(isFillGaps());
	}

	protected void storeState(XmlNode root)
	{
		getSettingsStore().saveState(isFillGaps(), root);
	}

	protected boolean isExcluded(ToolbarAction action)
	{
		// A null action counts as excluded, so addToToolbar ignores it.
		if (action == null) return true;
		return excludedActions != null ? excludedActions.contains(action) : false;
	}

	protected void addToToolbar(ToolbarAction action)
	{
		// Skips excluded actions and ones already on the toolbar, so a duplicated stored entry
		// adds one item; otherwise the action moves from available to the toolbar's end.
		if (isExcluded(action)) return;

		if (!toolbarItems.contains(action))

		{
			addToVector(toolbarItems, action);
			availableActions.remove(action);
		}
	}

	protected void excludeAction(ToolbarAction action)
	{
		if (action == null) return;
		excludedActions.add(action);
	}

	protected void addExtraAction(ToolbarAction action)
	{
		if (action == null) return;
		addedActions.add(action);
	}

	/**
	 * Adds a new child action to the specified parent.
	 * 
	 * @param parent
	 *            The parent action.
	 * @param child
	 *            The child action.
	 */
	protected void addChild(ToolbarAction parent, ToolbarAction child)
	{
		// Creates the parent's list on first use; a child added twice appears twice in that list
		// but once in actionsByLabel, where a later child with the same key replaces the earlier.
		if (parent == null || child == null) return;
		Vector vector = null;

		if (childActions.containsKey(parent.key))

		{
			vector = (Vector)childActions.get(parent.key);
		}
		else

		{
			vector = new Vector(1);
			childActions.put(parent.key, vector);
		}

		vector.add(child);
		actionsByLabel.put(child.key, child);
	}

	/**
	 * Removes one occurrence of each set member found in the vector.
	 */
	private void removeActions(Vector vector, HashSet set)
	{
		if (set == null || set.size() == 0) return;
		if (vector == null) return;

		try
		{
			for (ToolbarAction action : ((HashSet<ToolbarAction>)set))

				if (vector.indexOf(action) != -1) vector.remove(action);
		}
		catch (Throwable e1)
		{
			ErrorReporter.report(e1, getClass(), "Remove actions from vector");
		}
	}

	/**
	 * Appends every set member, even one already in the vector, so an extra action also present in
	 * the map appears twice.
	 */
	private void addActions(Vector vector, HashSet set)
	{
		if (set == null || set.size() == 0) return;
		if (vector == null) return;

		try
		{
			for (ToolbarAction action : ((HashSet<ToolbarAction>)set))
			{
				vector.add(action);
			}
		}
		catch (Throwable e1)
		{
			ErrorReporter.report(e1, getClass(), "Add actions to vector");
		}
	}

	/**
	 * Whether the icon size follows the font size. The toolbar settings keep no such choice, so the
	 * size stays the one the user set.
	 */
	public boolean isAutoIconSize()
	{
		return false;
	}

	/**
	 * Every toolbar reads the one large-icons value of ToolbarSettings, so each follows the main bar.
	 */
	public boolean isIconSizeFollowingMain()
	{
		return true;
	}
}
