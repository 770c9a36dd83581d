/*
 * Passes update events from the strikes limits dialog to the owning strikes scale, which then
 * notifies its own listeners.
 */
package CVS.volskew;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class StrikesRefreshListener implements SimpleListener
{
	final VolStrikesScale owner;
	
	StrikesRefreshListener(VolStrikesScale owner) {
		Objects.requireNonNull( owner );
		this.owner = owner;
	}

	@Override
	public void onEvent()
	{
		owner.notifyListeners();
	}
}
