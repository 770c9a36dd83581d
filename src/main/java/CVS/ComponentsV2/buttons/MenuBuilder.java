/*
 * Collects menu item specs in order. build then creates a DrawerPopupMenu with one DrawerMenuItem
 * per spec and returns it as a ButtonContainer. Both build and close release the collected list.
 * Only close sets the closed flag that makes a repeat close call do nothing.
 */
package CVS.ComponentsV2.buttons;

import CVS.collections.ObjectList;

import java.awt.Font;

public class MenuBuilder {

	private ObjectList items;
	private boolean closed;

	public MenuBuilder() {
		super();
		this.items = new ObjectList(1);
		this.closed = false;
	}

	public void close() {
		if (this.closed) {
			return;
		}

		this.closed = true;
		this.items.release();
	}

	public void addItem(String command, String text, Font font) {
		this.items.add(new MenuItemSpec(command, text, font));
	}

	public ButtonContainer build() {
		DrawerPopupMenu menu = new DrawerPopupMenu();

		for (int i = 0; i < this.items.size(); i++) {
			MenuItemSpec spec = (MenuItemSpec) this.items.get(i);
			menu.add(new DrawerMenuItem(spec));
		}

		this.items.release();
		return menu;
	}

}
