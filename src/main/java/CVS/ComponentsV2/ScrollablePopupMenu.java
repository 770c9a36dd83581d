/*
 * A popup menu whose items are grouped into sections by paired startSection and endSection calls.
 * While a section is open, each added item goes to the menu and to that section. startSection adds
 * the section's labels, with the start label added only when the section is checked. endSection
 * appends the title label, lays out and refreshes the section, and then stores it. removeAll
 * releases every stored section, and cancelling the popup makes every section component visible
 * again.
 */
package CVS.ComponentsV2;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * A popup menu whose items can be grouped into scrollable sections.
 */

public class ScrollablePopupMenu extends PopupMenu {
	/**
	 * One timer for the whole menu; ScrollArrowLabel hover handlers set its hoveredItem and start
	 * and stop it.
	 */
	ScrollTimer scrollTimer = new ScrollTimer(this);

	/**
	 * Finished sections, in the order endSection stored them.
	 */
	private Vector sections = new Vector();
	/**
	 * The section being built; it is null outside a startSection/endSection pair, and items added
	 * then belong to no section.
	 */
	private ScrollSection currentSection;

	public ScrollablePopupMenu() {
	}

	public JMenuItem add(final JMenuItem p1) {
		super.add(p1);
		if (currentSection != null) {
			currentSection.addItem(p1);
		}
		return p1;
	}

	public Component add(final Component p1) {
		super.add(p1);
		if (currentSection != null) {
			currentSection.addItem(p1);
		}
		return p1;
	}

	/**
	 * Trims the selected menu path so that it ends at this menu.
	 */
	private void trimSelectedPath() {
		final MenuSelectionManager manager = MenuSelectionManager.defaultManager();
		final MenuElement[] selectedPath = manager.getSelectedPath();
		int i = 0;
		// Finds where this menu sits in the selected path; for [bar, menu, this, item], i is 2 and
		// the first three elements are kept. If this menu is absent, i equals the length, the copy
		// throws, and the selection stays unchanged.
		for (MenuElement m = this; i < selectedPath.length && selectedPath[i] != m; i++) {
		;
		}
		final MenuElement[] p = new MenuElement[i + 1];
		try {
			System.arraycopy(selectedPath, 0, p, 0, i + 1);
			manager.setSelectedPath(p);
		} catch (final Exception e) {
		;
		}
	}

	/**
	 * A second call before endSection replaces the open section, and the replaced section is never
	 * stored.
	 */
	public void startSection(final boolean isChecked, final int index) {
		currentSection = new ScrollSection(this, isChecked, index);
		if (isChecked)
			super.add(currentSection.startLabel);
		super.add(currentSection.endLabel);
	}

	public void startSection(final boolean isChecked, final int index, final MenuItemSize size) {
		currentSection = new ScrollSection(this, isChecked, index, size);
		if (isChecked)
			super.add(currentSection.startLabel);
		super.add(currentSection.endLabel);
	}

	/**
	 * Needs an open section; without a prior startSection, reading titleLabel throws
	 * NullPointerException.
	 */
	public void endSection() {
		super.add(currentSection.titleLabel);
		currentSection.finishLayout();
		currentSection.refreshItems();
		sections.add(currentSection);
		currentSection = null;
	}

	public void removeAll() {
		super.removeAll();
		// Sections are taken from the front one by one, and release is called on each.
		while (!sections.isEmpty()) {
			((ScrollSection) sections.remove(0)).release();
		}
	}

	/**
	 * Sets all section items back to visible before the popup is cancelled.
	 */
	protected void firePopupMenuCanceled() {
		try {
			if(this != null)
			{
				// Visibility is restored on every component of every stored section before the
				// cancel event is passed on.
				for (ScrollSection f : (Vector<ScrollSection>) sections) {
					if(f != null)
					{
						for (Component component : (Vector<Component>) f.components) {
							component.setVisible(true);
						}
					}
				}
			}
			super.firePopupMenuCanceled();
		} catch (Throwable e) {
			CVS.util.ErrorReporter.report(e, getClass(), "Set items to visible");
		}
	}

}
