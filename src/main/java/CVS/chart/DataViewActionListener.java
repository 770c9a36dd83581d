/*
 * Writes the action command of each handled event into the owner config's Active DataView setting,
 * so the chosen view name becomes the theme value.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class DataViewActionListener extends ActionListenerAdapter {
	final ChartsThemeEditor owner;
	
	DataViewActionListener(ChartsThemeEditor owner)
	{	
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void handleAction(ActionEvent e) {
		owner.getConfig().getSetting("Active DataView").setValue(e.getActionCommand());
	}
}
