package CVS.quotes.monitor;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * Defines an interface for the setup of a cell aware popup menu.
 */
public interface CellPopupHost
{
	/**
	 * When the popup menu has to be displayed a specification of the target cell is required.
	 * @param hitPoint A specific cell coordinates in the host's model's rows and columns.
	 * @return Recognized cell settings, or 'null' in case this point is pointing outside the contract column.
	 */
	public CellHitInfo findCellAt(Point hitPoint);
	
	/**
	 * Interested items of a hosting popup menu, represented by a GUI component.
	 * @return Menu's host, a valid instance GUI component.
	 */
	public Component getComponent();
	
	/**
	 * Stores, or releases a popup menu reference. 
	 * @param popupMenu If valid instance stores the menu, otherwise unreferences an existing one. 
	 */
	public void showPopupMenu(JPopupMenu popupMenu);
}
