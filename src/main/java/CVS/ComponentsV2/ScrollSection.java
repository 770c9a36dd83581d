package CVS.ComponentsV2;

import java.awt.Component;
import java.util.Vector;

/**
 * A group of items of a scrollable popup menu that shows at most a given number of them at once,
 * with an up arrow above and a down arrow below to scroll through the rest. A checked section
 * shows all its items; its check label toggles that.
 */
class ScrollSection {
	final ScrollArrowLabel startLabel;
	final ScrollArrowLabel endLabel;
	final ScrollArrowLabel titleLabel;
	/**
	 * The items of the section, in menu order.
	 */
	Vector components = new Vector();

	private final ScrollablePopupMenu menu;
	private final int visibleCount;
	private boolean checked;
	private int first = 0;

	ScrollSection(final ScrollablePopupMenu menu, final boolean isChecked, final int visibleCount) {
		this(menu, isChecked, visibleCount, MenuItemSize.LARGE);
	}

	ScrollSection(final ScrollablePopupMenu menu, final boolean isChecked, final int visibleCount, final MenuItemSize size) {
		this.menu = menu;
		this.checked = isChecked;
		this.visibleCount = Math.max(1, visibleCount);
		startLabel = new ScrollArrowLabel(menu, 3, this);
		endLabel = new ScrollArrowLabel(menu, 1, this);
		titleLabel = new ScrollArrowLabel(menu, 2, this);
		endLabel.setItemSize(size);
		titleLabel.setItemSize(size);
	}

	void addItem(final Component item) {
		components.add(item);
	}

	/**
	 * Called once all items are added: the arrows take the font of the menu.
	 */
	void finishLayout() {
		endLabel.setFont(menu.getFont());
		titleLabel.setFont(menu.getFont());
	}

	/**
	 * Shows the items of the current window and hides the others; the arrows show only while the
	 * items do not all fit.
	 */
	void refreshItems() {
		final int count = components.size();
		final boolean scrolling = !checked && count > visibleCount;
		if (!scrolling) {
			first = 0;
		} else {
			first = Math.max(0, Math.min(first, count - visibleCount));
		}
		for (int i = 0; i < count; i++) {
			final boolean visible = !scrolling || (i >= first && i < first + visibleCount);
			((Component) components.get(i)).setVisible(visible);
		}
		endLabel.setVisible(scrolling);
		titleLabel.setVisible(scrolling);
		endLabel.setDimmed(first == 0);
		titleLabel.setDimmed(first + visibleCount >= count);
		menu.revalidate();
		menu.repaint();
	}

	void scrollUp() {
		if (first > 0) {
			first--;
			refreshItems();
		}
	}

	void scrollDown() {
		if (first + visibleCount < components.size()) {
			first++;
			refreshItems();
		}
	}

	boolean isChecked() {
		return checked;
	}

	void setChecked(final boolean checked) {
		this.checked = checked;
		refreshItems();
	}

	void release() {
		startLabel.detach();
		endLabel.detach();
		titleLabel.detach();
		components.clear();
	}
}
