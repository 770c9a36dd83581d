/*
 * Holds the title, description and icon of one place-order popup entry; they are set once in the
 * constructor and read through getters.
 */
package CVS.ladder.view2;

import javax.swing.Icon;

public class OrderPopupAction
{
	private String title;
	private String description;
	private Icon   icon;

	OrderPopupAction(OrderPlacementPopup owner, String title, String description, Icon icon)
	{
		this.title = title;
		this.description = description;
		this.icon = icon;		
	}

	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public Icon   getIcon() { return icon; }

}
