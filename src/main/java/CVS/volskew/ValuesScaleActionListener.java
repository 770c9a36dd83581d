/*
 * Sends popup menu actions to the owning values scale's onAction with the item's action command,
 * where "Adjust Limits" opens the limits dialog.
 */
package CVS.volskew;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class ValuesScaleActionListener extends ActionListenerAdapter
{
	final VolValuesScale owner;
	
	ValuesScaleActionListener(VolValuesScale owner) {
		Objects.requireNonNull( owner );
		this.owner = owner;
	}

	@Override
	public void handleAction(ActionEvent ae)
	{
		owner.onAction(ae.getActionCommand());
	}
}
