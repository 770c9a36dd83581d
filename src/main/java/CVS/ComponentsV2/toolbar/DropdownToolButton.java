package CVS.ComponentsV2.toolbar;

import CVS.IconLoader;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ScrollablePopupMenu;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.ComponentsV2.buttons.ActionButtonBase;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ToggleListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * create a command button that has an icon and that supports a drop-down menu
 * of alternative commands to the main one.
 * 
 */
@SuppressWarnings("serial")
public class DropdownToolButton extends ActionButtonBase {

	/**
	 * Set in the field initializer with this; the listener only stores the reference, so no method
	 * runs on the half-built button.
	 */
	private PopupToggleListener listener = new PopupToggleListener(this); // shows the popup when toggled on
	private DropdownPopupListener popupListener; // listens to the popup menu
	/**
	 * Built by updateIcon on first show; dispose removes popupListener from it before disposing
	 * it.
	 */
	private ScrollablePopupMenu popupMenu; // the popup, created on first use

	private ObjectList actions; // the actions not the widgets
                                                // on the popup
	// local listeners
	private ObjectList toggleListeners2;
	private ObjectList commandListeners;

	public DropdownToolButton(String at, String tt, 
			ImageIcon normalIcon, Vector toolEntries, boolean isLG) {
		// initialize base
		super(normalIcon, at, tt);
		
		// show the popup when the button is toggled on
		this.addStateListener(listener);

		// initialize independent facilities
		this.popupListener = new DropdownPopupListener(this);
		this.actions = createActions(toolEntries, isLG);

		// initialize listener facilities
		this.commandListeners = new ObjectList(1);
		this.toggleListeners2 = new ObjectList(1);

	}

	@Override
	public void dispose() {
		// Makes dispose idempotent; a second call returns before touching the released lists.
		if (this.isDisposed()) {
			return;
		}
		this.removeStateListener(listener);
		listener = null;

		// The popup exists only if it was shown at least once.
		if (this.popupMenu != null) {
			this.popupMenu.removePopupMenuListener(this.popupListener);
			this.popupMenu.dispose();
			this.popupMenu = null;
		}

		// Values are cleared before release so menu items bound to these actions drop their
		// labels, icons and keystrokes.
		this.actions.forEach(aa -> {
			((DropdownAction) aa).clearValues();
		});
		this.actions.release();
		this.popupListener = null;
		
		this.toggleListeners2.release();
		this.commandListeners.release();
		
		super.dispose();
	}

	/**
	 * Null entries are skipped. If any entry fails, the error is reported and the actions built so
	 * far are returned, so the list can be shorter than toolEntries.
	 */
	private ObjectList createActions(Vector toolEntries, boolean isLG) {
		ObjectList result = new ObjectList(toolEntries.size());

		try {
			for (int t = 0; t < toolEntries.size(); t++) {
				ToolbarAction te = (ToolbarAction) toolEntries.get(t);
				if (te != null) {
					// get the icon
					String ip = isLG ? te.largeIcon : te.smallIcon;
					// Large mode loads 32x32 icons, otherwise 16x16.
					int size = isLG ? 32 : 16;
					ImageIcon icon = IconLoader.loadIconPixels(ip, size, size);

					// create and add the action
					DropdownAction a = new DropdownAction(DropdownToolButton.this, te.key,te.label,icon, te.tooltip,
							(int) te.mnemonic, te.shortcut, te.isFixed());
					result.add(a);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "DropdownToolButton - create actions vector");
		}
		return result;
	}

	/**
	 * One menu item per action, checkbox items for checkable ones. Returns null only when there is
	 * no action list.
	 */
	private ScrollablePopupMenu computeIconX() {
		ObjectList as = this.actions;
		if (as == null) {
			return null;
		}

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		ScrollablePopupMenu pop = new ScrollablePopupMenu();
		pop.addPopupMenuListener(this.popupListener);

		// Rows are at least 22 px, so computeMenuHeight never gets zero from here.
		int h = Math.max(FallbackFont.getMetrics(font).getHeight(), 22); // minimum
                                                                         // row
                                                                         // height

		pop.startSection(false, computeMenuHeight(h));

		// add an item per action
		for (int a = 0; a < as.size(); a++) {
			DropdownAction action = (DropdownAction) as.get(a);
			JMenuItem b;
			if (action.checkable) {
				b = new JCheckBoxMenuItem(action);
			} else {
				b = new JMenuItem(action);
			}
			b.setFont(font);
			b.setHorizontalAlignment(SwingConstants.LEFT);
			pop.addMenuItem(b);
		}

		pop.endSection();
		return pop;

	}

	void updateChecked(boolean check) {
		if (check == this.isSelected2()) {
			return;
		}
		this.setSelected2(check);
	}

	// shows the popup below the button, creating it on first use
	final void initBorders() {
		// The popup must exist before show; it is anchored at the button's bottom-left corner.
		this.updateIcon();
		this.popupMenu.show(this, 0, this.getHeight());
	}

	private void updateIcon() {
		if (this.popupMenu == null) {
			this.popupMenu = computeIconX();
		}
	}

	// number of rows of the given height that fit on the usable screen
	private int computeMenuHeight(int pieceHeight) {
		// Example: a usable height of 1060 leaves 1040 px; with 22 px rows, 1040/22 = 47.3 truncates
		// to 47 rows. A zero row height yields 0 instead of dividing.
		int screenHeight = ScreenHelper.getInstance().getUsableBounds(this.getGraphicsConfiguration()).height
				- 20;
		return pieceHeight == 0 ? 0 : screenHeight / pieceHeight;
	}

	public void addToggleListener(ToggleListener l) {
		this.toggleListeners2.add(l);
	}

	public void addCommandListener(StringActionListener l) {
		this.commandListeners.add(l);
	}

	public void removeToggleListener(ToggleListener l) {
		this.toggleListeners2.removeIdentity(l);
	}

	public void removeCommandListener(StringActionListener l) {
		this.commandListeners.removeIdentity(l);
	}

	public void fireToggle(String name, boolean state) {
		this.toggleListeners2.forEach(listener -> {
			((ToggleListener) listener).onToggle(name, state);
		});
	}

	public void fireCommand(String name) {
		this.commandListeners.forEach(listener -> {
			((StringActionListener) listener).actionPerformed(name);
		});
	}

	
	public int getActionCount() {
		return this.actions.size();
	}
	
	
	public AbstractAction getAction(int idx) {
		return (AbstractAction) this.actions.get(idx);
	}

	/**
	 * Returns false for any action not built by this button class.
	 */
	public boolean isCheckable(AbstractAction a) {
		if (!(a instanceof DropdownAction)) {
			return false;
		}
		return((DropdownAction) a).checkable;
	}
}
