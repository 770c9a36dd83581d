package CVS.contextmenu;

import javax.swing.ImageIcon;

/**
 * A simple implementation for the MenuEntry interface that
 * can be used to instantiate a simple implementation instead
 * of implementing the interface in each client application.
 */
public class MenuItemData implements MenuEntry
{
	/** The name of the menu item. @see MenuEntry#getCommand() */
	private String name;
	/** The title of the menu item. @see MenuEntry#getTitle() */
	private String label;
	/** The icon for the menu item. @see MenuEntry#getIcon() */
	private ImageIcon icon;

	/**
	 * Constructs a MenuItemData object with the three necessary data
	 * elements of the object.
	 * @param name the name of the menu item
	 * @param label the label of the menu item
	 * @param icon the icon of the menu item
	 */
	public MenuItemData( String name, String label, ImageIcon icon )
	{
		// References are stored as given, without null checks. The name is what getCommand
		// returns.
		this.name = name;
		this.label = label;
		this.icon = icon;
	}

	@Override
	public String getCommand()
	{
		return name;
	}

	@Override
	public String getTitle()
	{
		return label;
	}

	@Override
	public ImageIcon getIcon()
	{
		return icon;
	}
}
