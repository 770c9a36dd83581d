/*
 * Keeps the main window's frame menu in step with the selected content frame of the current
 * workspace. The constructor finds the menu-bar menu whose action command equals the localized
 * "main_frame" text and registers as its MenuListener. Each time the menu opens, updateMenuItems
 * enables items by their component name and swaps the text, icon and tooltip of three items to
 * reflect the frame's title bar, persistence and maximized state. release is where the listener is
 * detached.
 */
package CVS.workspace;

import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/*
 * enables / disables items of the frame menu according to the selected frame state
 */
class FrameMenuHandler extends LifecycleObject implements MenuListener {
	private WorkspacesFrame frame;
	private JMenu menu;

	// --- constructors
	public FrameMenuHandler(WorkspacesFrame frame) {
		String menuName;
		JMenuBar menubar;
		JMenu menu1;

		this.frame = frame;
		menuName = Messages.getMessage("MenuItems", "main_frame");
		menubar = frame.getJMenuBar();
		// The first menu whose action command matches wins; later menus with the same command are
		// ignored.
		for (int n1 = 0; n1 < menubar.getMenuCount(); n1++) {
			menu1 = menubar.getMenu(n1);
			if (menu1.getActionCommand().equals(menuName)) {
				menu = menu1;
				break;
			}
		}
		// When no menu matches, the handler stays inert, since updateMenuItems returns at once.
		if (menu != null) // null if the menu was not found
			menu.addMenuListener(this);
	}

	// --- overridden methods
	// closes this object
	protected void release() {
		if (isReleased2())
			return;
		if (menu != null)
			menu.removeMenuListener(this);
		super.release();
	}

	// redirects message to proper method
	public void menuSelected(MenuEvent evt) {
		// Errors are reported, not thrown, so the menu still opens.
		try {
			updateMenuItems();
		}
		catch (Throwable ex1) {
			ErrorReporter.report(ex1, getClass(), "FrameMenuHandler.menuSelected() - ");
		}
	}

	// updates menu items
	private void updateMenuItems() {
		boolean enabled;
		int count1;
		JMenuItem item;
		String name;
		// selected frame state
		ContentFrame currentFrame;
		InternalFrameTitlePane titlePane;
		boolean titlebarOn;
		boolean toolbarOn;
		boolean isIcon;
		boolean maximized;
		ImageIcon image;
		String text;

		if (menu == null)
			return;
		// state of the selected frame
		currentFrame = frame.currentWorkspace().getSelectedContentFrame();
		// Items are enabled only when a frame is selected and that frame is not iconified.
		enabled = (currentFrame != null) && !currentFrame.isIcon();
		// These defaults apply when disabled, so the items then show "Show the titlebar", "Switch
		// to persistent frame" and "Maximize".
		titlebarOn = false;
		toolbarOn = false;
		isIcon = false;
		maximized = false;
		if (enabled) {
			titlePane = currentFrame.getTitleBar();
			titlebarOn = titlePane.isExpanded();
			toolbarOn = titlePane.isPersistent();
			// This is read only when the frame is not iconified, so isIcon is false whenever it is
			// used below.
			isIcon = currentFrame.isIcon();
			maximized = currentFrame.isMaximum();
		}
		count1 = menu.getItemCount();
		for (int n1 = 0; n1 < count1; n1++) {
			item = menu.getItem(n1);
			// JMenu.getItem returns null for entries that are not menu items, such as separators,
			// which are skipped.
			if (item == null)
				continue;
			name = item.getName();
			if (name.equals("int_frame_switch"))
				item.setEnabled(enabled);
			else if (name.equals("int_frame_settings"))
				item.setEnabled(enabled);
			else if (name.equals("int_frame_visible")) {
				item.setEnabled(enabled);
				// The text and icon describe the action to perform, so an expanded title bar
				// offers "Hide the titlebar".
				image = titlebarOn ? IconLoader.loadIcon("Hide") : IconLoader.loadIcon("Show");
				text = titlebarOn ? Messages.getMessage("General", "Hide the titlebar") : Messages.getMessage(
						"General", "Show the titlebar");
				text = titlebarOn ? Messages.getMessage("General", "Hide the titlebar") : Messages.getMessage(
						"General", "Show the titlebar");
				item.setText(text);
				item.setIcon(image);
				item.setToolTipText(text);
				// The action command is pinned to the item name; otherwise it would default to the
				// changing text.
				item.setActionCommand("int_frame_visible");
			}
			else if (name.equals("int_frame_persistent")) {
				item.setEnabled(enabled);
				// A persistent frame offers switching back to a regular frame, and a regular frame
				// offers the reverse.
				image = toolbarOn ? IconLoader.loadIcon("Switch to regular frame") : IconLoader
						.loadIcon("Switch to persistent frame");
				text = toolbarOn ? Messages.getMessage("General", "Switch to regular frame") : Messages.getMessage(
						"General", "Switch to persistent frame");
				text = toolbarOn ? Messages.getMessage("General", "Switch to regular frame") : Messages.getMessage(
						"General", "Switch to persistent frame");
				item.setText(text);
				item.setIcon(image);
				item.setActionCommand("int_frame_persistent");
				item.setToolTipText(text);
			}
			else if (name.equals("int_frame_iconify"))
				item.setEnabled(enabled && !isIcon);
			else if (name.equals("int_frame_maximize")) {
				item.setEnabled(enabled);
				// A maximized frame offers "Restore"; any other frame offers "Maximize".
				image = maximized ? IconLoader.loadIcon("Restore") : IconLoader.loadIcon("Maximize Menu");
				text = maximized ? Messages.getMessage("General", "Restore") : Messages.getMessage("General",
						"Maximize");
				text = maximized ? Messages.getMessage("General", "Restore") : Messages.getMessage("General",
						"Maximize");
				item.setText(text);
				item.setIcon(image);
				item.setToolTipText(text);
				item.setActionCommand("int_frame_maximize");
			}
		}
	}

	public void menuDeselected(MenuEvent evt) {
	}

	public void menuCanceled(MenuEvent evt) {
	}
}
