package CVS.contextmenu;

import javax.swing.ImageIcon;

/**
 * Allows you to build custom menu items.
 */
public interface MenuEntry {

	/**
	 * Passed with the title and icon when the menu builds the custom item.
	 */
	public String getCommand();

	public String getTitle();

	public ImageIcon getIcon();

}
