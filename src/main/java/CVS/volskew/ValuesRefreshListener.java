/*
 * Handles change events from the values dialog, which VolValuesScale registers this listener with.
 */
package CVS.volskew;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class ValuesRefreshListener implements SimpleListener
{
	final VolValuesScale owner;
	
	ValuesRefreshListener(VolValuesScale owner) {
		Objects.requireNonNull( owner );
		this.owner = owner;
	}

	@Override
	public void onEvent()
	{
		// The dialog's settings are copied into the scale's shared settings first, so listeners
		// notified next read the new limits.
		owner.model.getSettings().copyFrom( owner.scaleDialog.getModel().getSettings() );

		owner.notifyListeners();
	}
}
