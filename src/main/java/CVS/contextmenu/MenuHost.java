package CVS.contextmenu;

import CVS.alarms.AlarmManager;
import CVS.uds.ui.UdsBuilder;
import CVS.quotes.QuoteModel;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * Allows you to ask the user-of-this-component for the item under the cursor.
 */
public interface MenuHost {

	/**
	 * Looks for a target component in the client area at the given point.
	 */
	public MenuTarget findTargetAt(Point position);

	/**
	 * Looks for a contract component in the client area at the given point.
	 */
	public QuoteModel findContractAt(Point position);

	/**
	 * Get the <i>menu owner</i> as a component to find the client area.
	 */
	public Component getComponent();

	/**
	 * Lets the host fill in its own menu items.
	 */
	public void populateMenu(JPopupMenu menu);

	/**
	 * If you want to provide the alarm options you need to provide your
	 * contract-specific chart-alarms here.
	 * 
	 * @return the alarms of which the {@link #findContractAt(java.awt.Point)}
	 *         response is eligible.
	 */
	public AlarmManager getChartAlarms();

	public UdsBuilder getQuoteSource();

}
