package CVS.chainpanel.model;

import java.awt.Component;

/**
 * Dropdown item, which wraps a content item for display.
 */
interface DropdownItem {

	/**
	 * Get the item that is represented by this pad.
	 * @return DropdownItem2 the item.
	 */
	public DropdownItem2 getItem();
	
	/**
	 * Get the component.
	 * @return Component the component.
	 */
	public Component getComponent();
	
	/**
	 * Release the item.
	 */
	public void release();
	
	/**
	 * Set or unset the pad as selected.
	 * @param selected boolean the state.
	 */
	public void setSelected(boolean selected);
	
}
