package CVS.quotes.monitor;

import javax.swing.ImageIcon;

/*
 * Handles menu definition for the quotes table context menu.
 */
class PopupMenuItemInfo
{
	/*
	 * Default constructor.
	 */
	public PopupMenuItemInfo() {
		
	}

	/*
	 * Constructor.
	 * @param action The mapping table action, assigned with this GUI item info type.
	 * @param label A localized text for this menu item.
	 * @param icon A menu icon, displayed next to the item's label.
	 */
	public PopupMenuItemInfo(String action, String label, ImageIcon icon)
	{
		this.action = action;
		this.label = label;
		this.icon = icon;
	}
	
	public String getAction() { return action; }
	public String getLabel() { return label; }
	public ImageIcon getIcon() { return icon; }
	
	/**
	 * This is null for a separator item, which then has no label or icon. Otherwise it is the id
	 * passed to PopupMenuBuilder.performAction.
	 */
	private String action;
	private String label;
	private ImageIcon icon;
}
