package CVS.ComponentsV2.actions;

import java.util.Vector;

public interface ActionSource
{
	
	public String getName();

	
	public Vector getToolbarItems();

	
	public Vector getAvailableActions();

	/**
	 * Sets the list of toolbar items.
	 * 
	 * @param items
	 *            The new list of toolbar items.
	 */
	public void setToolbarItems(Vector items);

	/**
	 * Returns false when the state could not be written, and nothing is stored in that case.
	 */
	public boolean saveState();

	public boolean isLargeIcons();
}
