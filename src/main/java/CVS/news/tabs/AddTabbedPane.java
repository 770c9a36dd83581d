package CVS.news.tabs;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Tabbed pane whose last tab is a plus tab. Clicking it runs getAddAction() instead of selecting
 * it, and every added tab is inserted just before it.
 */
public abstract class AddTabbedPane extends CloseAndMaxTabbedPane {

	public AddTabbedPane(int placement) {
		super(placement, new AddTabHoverUI());
		// The plus tab is the only tab at this point. Later inserts use getTabCount() - 1 so it
		// stays last.
		addPlusTab();
	}

	private void addPlusTab() {
		insertTab(null, IconLoader.loadIcon("plus_small"), new TransparentPanel(),
				Messages.getMessage("Properties", "Add a new tab"), getTabCount());
	}

	@Override
	protected void locateViewport() {
		super.locateViewport();

		if (getUI() instanceof AddTabHoverUI) {
			AddTabHoverUI tabBorderPainter = (AddTabHoverUI) getUI();

			if (scrollPanel != null) {
				// Listeners are attached only once scrollPanel exists, so the hover painter sees moves
				// and presses over the plus tab.
				scrollPanel.addMouseMotionListener(tabBorderPainter);
				scrollPanel.addMouseListener(tabBorderPainter);
			}
		}
	}

	@Override
	public void addTab(String title, Component tab) {
		insertTab(title, null, tab, null, getTabCount() - 1);
	}

	@Override
	public void addTab(String title, Icon icon, Component tab) {
		insertTab(title, icon, tab, null, getTabCount() - 1);
	}

	public void insertTab(String title, Component tab, int index) {
		insertTab(title, null, tab, null, index);
	}

	@Override
	public void insertTab(String title, Icon icon, Component tab, String tip, int index) {
		super.insertTab(title, icon, tab, tip, index);
		int selected = getSelectedIndex();
		int tabsCount = getTabCount();

		// If the insert left the plus tab selected, select the tab before it. The super call
		// bypasses the guard in setSelectedIndex.
		if (selected == tabsCount - 1 && tabsCount > 1) {
			super.setSelectedIndex(tabsCount - 2);
		}
	}

	@Override
	protected void mousePressed2(MouseEvent event) {
		// Avoid selection of last tab if it is an add tab.
		if (tabIndexAt(event.getX(), event.getY()) != getTabCount() - 1 || SwingUtilities.isRightMouseButton(event)) {
			super.mousePressed2(event);
		}
	}

	@Override
	protected void mouseReleased2(MouseEvent event) {
		// A non-right release over the plus tab runs the add action. A right release falls through
		// to the base handling.
		if (tabIndexAt(event.getX(), event.getY()) == getTabCount() - 1 && !SwingUtilities.isRightMouseButton(event)) {
			getAddAction().onAdd();
		} else {
			super.mouseReleased2(event);
		}
	}

	@Override
	public void setSelectedIndex(int index) {
		// The plus tab can be selected only when it is the sole tab.
		if (getTabCount() == 1 || index != getTabCount() - 1) {
			super.setSelectedIndex(index);
		}
	}

	@Override
	public void removeTabAt(int index) {
		// The plus tab is never removed. With one tab left, this does nothing.
		if (getTabCount() == 1) {
			return;
		}
		super.removeTabAt(index);
		// Select the left neighbour. For example, removing index 2 of [A, B, C, +] selects B.
		// Removing index 0 selects the new index 0.
		index = index > 0 ? index - 1 : index;
		setSelectedIndex(index);
	}

	public abstract AddTabAction getAddAction();

	/**
	 * Ensure that the proper icon size for the tab icon is set when the font size is changed.
	 *
	 * @param font the new font.
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (getTabCount() > 0) {
			// Icon size is derived from the font size by linearScale(16, 40, ...), so the plus
			// icon grows with the tab text.
			double size = SwingUtils2.linearScale(16, 40, font.getSize());
			ImageIcon icon = IconLoader.loadIconWithSize("plus_small", (int) size);
			setIconAt(getTabCount() - 1, icon);
		}
	}
}
