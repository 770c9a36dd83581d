/*
 * A popup menu for the workspace tabs. The fixed items wrap Actions looked up by key in the given
 * map. On each show(), the menu strips the dynamic submenus it added last time, sets enabled
 * states from the active workspace, and rebuilds the workspace, frame and auto-arrange submenus.
 * The three listener classes reach the pane through the workspaces field.
 */
package CVS.workspace;

import CVS.AppVersion;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.M.staticworkspace.StaticWorkspace;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;

class WorkspaceTabMenu extends JPopupMenu
{
	private JMenuItem newWorkspaceItem;
	private JMenuItem externalizeItem;
	private JMenuItem renameItem;
	private JMenuItem deleteItem;
	
	private JMenuItem saveTemplateItem;
	private JMenuItem showWindowItem;
	
	private JMenuItem saveStaticItem;
	
	private JMenu activateFrameMenu;
	private JMenu activateWorkspaceMenu;
	
	private JMenu autoArrangeMenu;
	
	private FrameActivateListener frameActivateListener;
	private WorkspaceSwitchListener workspaceSwitchListener;
	private AutoArrangeListener autoArrangeListener;
	
	/**
	 * Read directly by the listener classes to find the active workspace and to switch tabs.
	 */
	final WorkspacesPane workspaces;
	private JMenuItem deleteLeftItem;
	private JMenuItem deleteRightItem;
	private JMenuItem deleteOthersItem;

	/**
	 * createMenuItems must run first, because addMenuItems adds the fields it fills.
	 */
	WorkspaceTabMenu(WorkspacesPane workspaces, HashMap actionMap)
	{
		this.workspaces = workspaces;
		
		createMenuItems(actionMap);
		addMenuItems();	
	}
	
	private void addMenuItems()
	{
		try
		{
			add(newWorkspaceItem);
			
			// Externalizing is offered only when this feature is enabled
			if (Provisioning.getInstance().hasFeature(6917529027641098240L))
			{
				add(externalizeItem);
			}
			add(renameItem);
			add(deleteItem);
			add(deleteLeftItem);
			add(deleteRightItem);
			add(deleteOthersItem);
			add(saveTemplateItem);
			addSeparator();
			add(showWindowItem);
		}
		catch(Exception ex)
		{
            ErrorReporter.report(ex, getClass(),
                    "Build menu");
		}
	}

	@SuppressWarnings("unchecked")
	private void createMenuItems(HashMap actionMap)
	{
		try
		{
			newWorkspaceItem = new JMenuItem((Action)actionMap.get("New Workspace"));
			externalizeItem = new JMenuItem((Action)actionMap.get("Externalize Workspace"));
			renameItem = new JMenuItem((Action)actionMap.get("Rename Workspace"));
			deleteItem = new JMenuItem((Action)actionMap.get("Delete Workspace"));
			deleteLeftItem = new JMenuItem((Action)actionMap.get("Delete Workspaces To Left"));
			deleteRightItem = new JMenuItem((Action)actionMap.get("Delete Workspaces To Right"));
			deleteOthersItem = new JMenuItem((Action)actionMap.get("Delete Other Workspaces"));
			saveTemplateItem = new JMenuItem((Action)actionMap.get("Save Workspace Template"));
			showWindowItem = new JMenuItem((Action)actionMap.get("Show Workspaces Window"));
			// Not added with the fixed items; show() adds it only for qualifying workspaces.
			saveStaticItem = new JMenuItem((Action)actionMap.get("Save Static Workspace"));
			
			activateFrameMenu = new JMenu(Messages.getMessage("MenuItems","activate_frame"));
			autoArrangeMenu = new JMenu(Messages.getMessage("MenuItems","auto_arrange"));
			activateWorkspaceMenu = new JMenu(Messages.getMessage("MenuItems","activate_workspace"));
			frameActivateListener = new FrameActivateListener(this);
			workspaceSwitchListener = new WorkspaceSwitchListener(this);
			autoArrangeListener = new AutoArrangeListener(this);
			
			// The plain font for the current language goes on the popup and every item. Dynamic
			// items later copy it through getFont().
			Font langFont = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN);
			setFont(langFont);
			applyFont(langFont);
		}
		catch(Exception ex)
		{
            ErrorReporter.report(ex, getClass(),
                    "Init fields");
		}
	}
	
	private void applyFont(Font langFont)
	{
		newWorkspaceItem.setFont(langFont);
		renameItem.setFont(langFont);
		externalizeItem.setFont(langFont);
		deleteItem.setFont(langFont);
		deleteLeftItem.setFont(langFont);
		deleteOthersItem.setFont(langFont);
		deleteRightItem.setFont(langFont);
		saveTemplateItem.setFont(langFont);
		showWindowItem.setFont(langFont);
		saveStaticItem.setFont(langFont);
		activateFrameMenu.setFont(langFont);
		activateWorkspaceMenu.setFont(langFont);
		autoArrangeMenu.setFont(langFont);
	}

	public void updateFontSize()
	{
		try
		{
			// Everything is removed and re-added so the fixed items take the new font; the dynamic
			// submenus return on the next show().
			removeAll();
			
			Font langFont = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN);
			setFont(langFont);
			applyFont(langFont);
			
			addMenuItems();
		}
		catch(Exception ex)
		{
            ErrorReporter.report(ex, getClass(),
                    "Update font size");
		}
	}

	/**
	 * Clicking one of these items makes WorkspaceSwitchListener look its name up again with
	 * indexOfWorkspaceName.
	 */
	private void addWorkspaceItems(ArrayList<WorkspaceKey> workspaceIndexes)
	{
		JMenuItem menuItem;
		for (WorkspaceKey workspaceKey : workspaceIndexes)
		{
			menuItem = new JMenuItem(workspaceKey.getName());
			menuItem.addActionListener(workspaceSwitchListener);
			menuItem.setFont(getFont());
			activateWorkspaceMenu.add(menuItem);
		}
		add(activateWorkspaceMenu);
	}
	
	/**
	 * Item text is the frame title, which FrameActivateListener passes to activateFrameByTitle.
	 */
	private void addFrameItems(WorkspaceDesktop desktop)
	{
		JMenuItem menuItem;
		for (ContentFrame frame : desktop.getFramesArray())
		{
			menuItem = new JMenuItem(frame.getTitle());
			menuItem.addActionListener(frameActivateListener);
			menuItem.setFont(getFont());
			activateFrameMenu.add(menuItem);
		}
		
		add(activateFrameMenu);
	}
	
	private void addAutoArrangeItems()
	{
		// These labels are also the action commands matched in AutoArrangeListener's switch, so
		// both places must stay identical.
		JMenuItem menuItem1 = new JMenuItem("Keep Aspect Ratio");
		menuItem1.setFont(getFont());
		menuItem1.addActionListener(autoArrangeListener);
		JMenuItem menuItem2 = new JMenuItem("Default Auto-Arrange");
		menuItem2.setFont(getFont());
		menuItem2.addActionListener(autoArrangeListener);
		
		autoArrangeMenu.add(menuItem1);
		autoArrangeMenu.add(menuItem2);
		add(autoArrangeMenu);
	}
	
	/**
	 * Detaches the shared listener from each item before emptying the submenu, so discarded items
	 * keep no reference to it.
	 */
	private void removeMenuListeners(JMenu menu, ActionListener l)
	{
		JMenuItem menuItem;
		
		for(int i = 0;i < menu.getItemCount();i++)
		{
			menuItem = menu.getItem(i);
			menuItem.removeActionListener(l);
		}
		
		menu.removeAll();
	}
	
	private void clearDynamicItems()
	{
		remove(saveStaticItem);
		remove(activateFrameMenu);
		remove(activateWorkspaceMenu);
		remove(autoArrangeMenu);
		
		removeMenuListeners(activateFrameMenu, frameActivateListener);
		removeMenuListeners(activateWorkspaceMenu, workspaceSwitchListener);
		removeMenuListeners(autoArrangeMenu, autoArrangeListener);
	}
	
	public void showAtViewport(JViewport viewport)
	{
		if (viewport == null)
			return;
		
		try
		{
			// getMousePosition returns null when the pointer is not over the viewport, and then
			// nothing is shown.
			Point pos = viewport.getMousePosition();
			if (pos == null)
				return;
			
			// The menu opens above the pointer, offset by its current height. The first show
			// rebuilds the dynamic items, so if the height changed the menu is shown again.
			// Example: pointer y 300 and stale height 0 place it at y 300; a new height of 120
			// moves it to y 180.
			int height = getHeight();
			 
			show(viewport, pos.x + 2, pos.y - height);
			
			if (height != getHeight())
			{
				height = getHeight();
				show(viewport, pos.x + 2, pos.y - height);
			}
		}
		catch(Exception ex)
		{
            ErrorReporter.report(ex, getClass(),
                    "Show");
		}
	}
	
	@Override
	public void show(Component invoker, int x, int y) 
	{
		try 
		{	
			// The previous showing's dynamic items are dropped first so the submenus do not
			// accumulate entries.
			clearDynamicItems();
			
			WorkspaceDesktop activeWorkspace = workspaces.getActiveWorkspace();		
			int selectedIndex = workspaces.indexOfWorkspaceName(activeWorkspace.getWorkspaceName());
			
			renameItem.setEnabled(activeWorkspace.getEnabled());
			deleteItem.setEnabled(activeWorkspace.canRemove());
			// Nothing lies left of index 0 or right of the last index. Example: with three
			// workspaces, index 2 disables delete-right because 2 < 2 is false.
			deleteLeftItem.setEnabled(selectedIndex > 0);
			deleteOthersItem.setEnabled(workspaces.getWorkspaceCount() > 1);
			deleteRightItem.setEnabled(selectedIndex < (workspaces.getWorkspaceCount() - 1));
			externalizeItem.setEnabled(activeWorkspace.canMove());
			
			// A lone workspace can be neither deleted nor externalized, whatever canRemove and
			// canMove return.
			if (selectedIndex == 0 && workspaces.getTabCount() == 1)
			{
				deleteItem.setEnabled(false);
				externalizeItem.setEnabled(false);
			}
			
			if ((activeWorkspace instanceof QuoteMonitorWindow || activeWorkspace instanceof WorkspaceDesktop2))
			{
				if (StaticWorkspace.getInstance().isAuthorized())
				{
					add(saveStaticItem);
				}
			}
			
			if (workspaces.getWorkspaceCount() > 1)
			{
				addWorkspaceItems(workspaces.getWorkspaceIds());
			}
			
			if (!activeWorkspace.copyFrames().isEmpty())
			{
				addFrameItems(activeWorkspace);
				addAutoArrangeItems();
			}
		}
		catch(Exception ex)
		{
            ErrorReporter.report(ex, getClass());
        }
		// Runs even if building failed, so the menu still opens with whatever items were added.
		super.show(invoker, x, y);
	}
}
